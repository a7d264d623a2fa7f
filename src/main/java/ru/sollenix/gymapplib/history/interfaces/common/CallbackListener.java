/*
 * Single no-argument callback hook for callers to implement and invoke.
 */
package ru.sollenix.gymapplib.history.interfaces.common;

public interface CallbackListener {
    public void callback();
}
