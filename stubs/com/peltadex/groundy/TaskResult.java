// Stand-in for com.peltadex.groundy.TaskResult (groundy): outcome of a GroundyTask (success or
// failure) with named values that Groundy hands to the callback's @Param parameters.
package com.peltadex.groundy;

import java.util.HashMap;
import java.util.Map;

public class TaskResult {
    final boolean success;
    final Map<String, Object> values = new HashMap<>();

    TaskResult(boolean success) {
        this.success = success;
    }

    public TaskResult add(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
