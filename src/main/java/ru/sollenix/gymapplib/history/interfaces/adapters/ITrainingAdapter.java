/*
 * Combines listener subscription and typeface access for training adapters, and adds no methods of
 * its own.
 */
package ru.sollenix.gymapplib.history.interfaces.adapters;

public interface ITrainingAdapter extends SubscribeHandler, TypefaceHolder {
}
