/*
 * One no-argument callback; the builder hands it to the exercises graph behaviour.
 */
package ru.sollenix.gymapplib.main.graph.behaviour;

public interface OnShowProDialogListener {
    void onShowProDialog();
}
