package ru.sollenix.gymapplib.history.interfaces.controllers;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

public interface ITrainingController {
    /**
     * Создание тренировки
     * @param recyclerView - вью, элементы которой будут заполнены
     * @return  true - если тренировка создана, <br>
     *          false - если тренировка не создана
     */
    public boolean fillTraining(@NonNull RecyclerView recyclerView);
}
