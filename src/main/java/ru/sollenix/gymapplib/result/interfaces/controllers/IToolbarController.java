/*
 * Toolbar timer contract: state checks and switching, start, stop, finish, pause, restart and
 * click handlers.
 */
package ru.sollenix.gymapplib.result.interfaces.controllers;

public interface IToolbarController {

    void check() throws NullPointerException;

    void switchState();

    void onClickPause();

    void onClickRestart();

    void start();

    void stop();

    void finish();

    void onClickTimerText();

    void onClickFab();

    void onCountDownTimeChanged();

}
