/*
 * Callback that receives its result as a map; Serializable so it fits in bundles.
 */
package ru.sollenix.gymapplib.dialog;

import java.io.Serializable;
import java.util.Map;

public interface MapPositiveClickListener extends Serializable {
    void positiveClick(Map<String, Object> map);
}
