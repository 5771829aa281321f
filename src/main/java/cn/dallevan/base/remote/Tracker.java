package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;

/**
 * Records the outcome of each server request in the log: the responses report here once they have
 * parsed a reply, or with the code of the step that failed.
 */
public class Tracker {
	private static final String TAG = "RemoteTracker";

	public void onSuccess(String sceneCode) {
		LogHelper.d(TAG, sceneCode + " ok");
	}

	public void onFailure(String sceneCode, int code, String message) {
		LogHelper.w(TAG, sceneCode + " failed: (" + code + ")" + message);
	}
}
