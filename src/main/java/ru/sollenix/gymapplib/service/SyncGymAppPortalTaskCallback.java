/*
 * Adapts Groundy's annotated success and failure callbacks for SyncGymAppPortalTask to two
 * abstract methods, handing the task's "error_code" string to onError.
 */
package ru.sollenix.gymapplib.service;

import com.peltadex.groundy.annotations.OnFailure;
import com.peltadex.groundy.annotations.OnSuccess;
import com.peltadex.groundy.annotations.Param;

public abstract class SyncGymAppPortalTaskCallback {

	@OnSuccess(SyncGymAppPortalTask.class)
	public void handleSuccess() {
		onSuccess();
	}

	@OnFailure(SyncGymAppPortalTask.class)
	public void handleFailure(@Param("error_code") String code) {
		onError(code);
	}

	abstract protected void onSuccess();

	abstract protected void onError(String code);

}
