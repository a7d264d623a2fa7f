/*
 * Listener for OK, which passes a result map, or cancel, which passes no data; Serializable.
 */
package ru.sollenix.gymapplib.dialog;

import java.io.Serializable;
import java.util.Map;

public interface MapPositiveNegativeClickListener extends Serializable {
    void positiveClick(Map<String, Object> map);
    void negativeClick();
}
