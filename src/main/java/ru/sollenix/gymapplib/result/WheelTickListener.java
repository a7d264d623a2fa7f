/*
 * Callback interface that receives a result string on each wheel tick.
 */
package ru.sollenix.gymapplib.result;

public interface WheelTickListener {

    void tick(String result);
}
