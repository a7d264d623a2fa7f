package ru.sollenix.gymapplib.utils.dragdroprecycler;

/** Told of each move of a dragged row, to store the new order. */
public interface UpdatePositionListener {

    void changePosition(int from, int to);
}
