/*
 * Adapter that Groundy calls when AuthGymAppPortalTask finishes: the annotated methods receive the
 * task's result values by name and forward them to the two abstract hooks a subclass implements.
 */
package ru.sollenix.gymapplib.service;

import com.peltadex.groundy.annotations.OnFailure;
import com.peltadex.groundy.annotations.OnSuccess;
import com.peltadex.groundy.annotations.Param;

public abstract class AuthGymAppPortalTaskCallback {

    @OnSuccess(AuthGymAppPortalTask.class)
    public void handleSuccess() {
        onSuccess();
    }

    @OnFailure(AuthGymAppPortalTask.class)
    @SuppressWarnings( "unchecked")
    public void handleFailure( @Param("error_code") String error_code, @Param("error_exception") Throwable e) {
        onError(error_code, e);
    }

    protected abstract void onSuccess();
    protected abstract void onError(String error_code, Throwable e);

}
