/*
 * Shared wizard constant: how many photo slots an exercise can hold.
 */
package ru.sollenix.gymapplib.excercise.wizard;

public interface Constants {
    int ADD_PHOTO_AMOUNT = 4;
}
