/*
 * Adapter that Groundy invokes when RequestGymAppPortalTask finishes. On success it passes the
 * "response" string, and on failure the error_code and error_exception values, to the abstract
 * hooks a subclass implements.
 */
package ru.sollenix.gymapplib.service;

import com.peltadex.groundy.annotations.OnFailure;
import com.peltadex.groundy.annotations.OnSuccess;
import com.peltadex.groundy.annotations.Param;

public abstract class RequestGymAppPortalTaskCallback {

    @OnSuccess(RequestGymAppPortalTask.class)
    public void handleSuccess( @Param("response") String response) {
        onSuccess(response);
    }

    @OnFailure(RequestGymAppPortalTask.class)
    @SuppressWarnings( "unchecked")
    public void handleFailure( @Param("error_code") String error_code, @Param("error_exception") Throwable e) {
        onError(error_code, e);
    }

    protected abstract void onSuccess(String response);
    protected abstract void onError(String error_code, Throwable e);

}
