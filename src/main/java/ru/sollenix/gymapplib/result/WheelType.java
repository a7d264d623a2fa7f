/*
 * Lists the three wheel kinds: DAY, HOUR and MINUTE.
 */
package ru.sollenix.gymapplib.result;

public enum WheelType {
    DAY, HOUR, MINUTE
}
