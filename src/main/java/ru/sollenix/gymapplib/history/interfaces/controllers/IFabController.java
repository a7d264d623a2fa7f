package ru.sollenix.gymapplib.history.interfaces.controllers;

public interface IFabController {

    /**
     * Вызывается при нажатии на кнопку основной тренировки
     */
    public void onClickTrainingButton();

    /**
     * Вызывается при нажатии на кнопку вставки нового упражнения
     */
    public void onClickInnerTrainingButton();

    /**
     * Вызывается при нажатии на кнопку основных замеров
     */
    public void onClickMeasureButton();

    /**
     * Вызывается при нажатии на кнопку основной еды
     */
    public void onClickNutritionButton();

    public void hide() throws NullPointerException;

    public void onDismiss() throws NullPointerException;
}
