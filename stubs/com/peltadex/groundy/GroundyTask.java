// Stand-in for com.peltadex.groundy.GroundyTask (groundy): a background job; Groundy creates it,
// gives it its arguments and runs doInBackground() off the main thread.
package com.peltadex.groundy;

import android.os.Bundle;

public abstract class GroundyTask {
    private Bundle args = new Bundle();

    void setArgs(Bundle args) {
        this.args = args;
    }

    protected abstract TaskResult doInBackground();

    protected Bundle getArgs() {
        return args;
    }

    protected String getStringArg(String key, String defaultValue) {
        return args.getString(key, defaultValue);
    }

    protected TaskResult succeeded() {
        return new TaskResult(true);
    }

    protected TaskResult failed() {
        return new TaskResult(false);
    }
}
