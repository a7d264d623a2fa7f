/*
 * Callbacks for previous and next navigation clicks.
 */
package ru.sollenix.gymapplib.excercise;

interface IPrevNextListener {
    void prevOnClick();

    void nextOnClick();
}
