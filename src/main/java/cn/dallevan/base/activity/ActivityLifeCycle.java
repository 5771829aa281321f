package cn.dallevan.base.activity;

/**
 * Lifecycle state of the activity ActivityDetector tracks.
 */
public enum ActivityLifeCycle {
	LIFE_ON_RESUME,
	LIFE_ON_PAUSE,
	LIFE_ON_DESTROY
}
