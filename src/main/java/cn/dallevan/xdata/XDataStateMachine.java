/*
 * Runs the SDK's lifecycle through four states: not initialised, initialising, initialised and
 * destroying. MSG_INIT leads from NotInit to Initing, where initSdk starts the SDK and its
 * callback posts success or failure. Success leads to Inited, the only state that forwards resume,
 * pause, update and event messages to XDataSdk. MSG_DESTROY leads to Destroying, which shuts the
 * SDK down, clears the once-only record and returns to NotInit.
 */
package cn.dallevan.xdata;

import android.os.Bundle;
import android.os.Message;

import cn.melbenex.sdk.export.InitCallback;
import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.export.XDataException;
import cn.melbenex.sdk.export.XDataSdk;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.statemachine.State;
import cn.dallevan.base.utils.statemachine.StateMachine;
import cn.dallevan.common.BundleUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class XDataStateMachine extends StateMachine {
	/**
	 * Codes 0x01 to 0x06 are public for callers. Codes 0x65 to 0x67 are private and are posted
	 * only by this class, from SDK results.
	 */
	public static final int MSG_INIT = 0x01;
	private static final int MSG_INIT_SUCCESS = 0x65;
	private static final int MSG_INIT_FAILED = 0x66;
	public static final int MSG_RESUME = 0x02;
	public static final int MSG_PAUSE = 0x03;
	public static final int MSG_DESTROY = 0x04;
	private static final int MSG_DESTROY_FINISH = 0x67;
	public static final int MSG_UPDATE = 0x05;
	public static final int MSG_COMMIT_EVENT = 0x06;

	public static final String EVENT_KEY = "event";
	public static final String ONLY_ONCE_KEY = "isOnlyOnce";
	public static final String PARAM_KEY = "param";

	private static final String TAG = "xdata#XDataStateMachine";

	/**
	 * Names of events committed successfully since the last destroy. The set is checked only for
	 * once-only events.
	 */
	private Set<String> committedOnceEvents = new HashSet<>();

	private NotInitState notInitState;
	private InitingState initingState;
	private InitedState initedState;
	private DestroyingState destroyingState;

	protected XDataStateMachine(String name) {
		super(name);
		notInitState = new NotInitState();
		initingState = new InitingState();
		initedState = new InitedState();
		destroyingState = new DestroyingState();

		addState(notInitState);
		addState(initingState);
		addState(initedState);
		addState(destroyingState);

		setInitialState(notInitState);
	}

	public class NotInitState extends State {

		@Override
		public void enter() {
			LogHelper.d(TAG + "NotInitState enter >>");
		}

		@Override
		public void exit() {
			LogHelper.d(TAG + "NotInitState exit >>");
		}

		@Override
		public boolean processMessage(Message message) {
			boolean ret = false;
			switch (message.what) {
			// INIT is deferred rather than handled here, and the machine moves to Initing, whose
			// handler is the one that calls initSdk.
			case MSG_INIT:
				deferMessage(message);
				transitionTo(initingState);
				ret = true;
				break;
			// Every other message, such as an early event or resume, is held back for a later
			// state.
			default:
				deferMessage(message);
				ret = false;
				break;
			}
			return ret;
		}
	}

	public class InitingState extends State {

		@Override
		public void enter() {
			LogHelper.d(TAG + "InitingState enter >>");
		}

		@Override
		public void exit() {
			LogHelper.d(TAG + "InitingState exit >>");
		}

		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			switch (message.what) {
			case MSG_INIT:
				InitParam initParam = null;
				// A null payload falls back to a default InitParam.
				if (message.obj != null) {
					initParam = (InitParam) message.obj;
				} else {
					initParam = new InitParam();
				}
				initSdk(initParam);
				break;
			case MSG_INIT_SUCCESS:
				transitionTo(initedState);
				break;
			// On failure the machine returns to NotInit, where a new MSG_INIT is needed to try
			// again.
			case MSG_INIT_FAILED:
				transitionTo(notInitState);
				break;
			default:
				deferMessage(message);
				ret = false;
				break;
			}
			return ret;
		}
	}

	public class InitedState extends State {

		@Override
		public void enter() {
			LogHelper.d(TAG + "InittedState enter >>");
		}

		@Override
		public void exit() {
			LogHelper.d(TAG + "InittedState exit >>");
		}

		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			switch (message.what) {
			case MSG_RESUME:
				resumeSdk();
				break;
			case MSG_PAUSE:
				pauseSdk();
				break;
			// Follows the same pattern as INIT: the message is deferred and Destroying's handler
			// performs the shutdown.
			case MSG_DESTROY:
				deferMessage(message);
				transitionTo(destroyingState);
				break;
			case MSG_UPDATE:
				InitParam initParam = null;
				if (message.obj != null)
					initParam = (InitParam) message.obj;
				else
					initParam = new InitParam();

				updateSdkParam(initParam);
				break;
			// Unpacks the Bundle built by XDataManager: the event name, the once-only flag and the
			// parameter bundle, which is converted to a string map.
			case MSG_COMMIT_EVENT:
				Bundle data = message.getData();
				String event = data.getString(EVENT_KEY);
                boolean isOnlyOnce = data.getBoolean(ONLY_ONCE_KEY);
                Bundle bundleParam = data.getBundle(PARAM_KEY);
				Map<String, String> params = BundleUtils.toStringMap(bundleParam);
				commitEvent(event, params, isOnlyOnce);
				break;
			default:
				ret = false;
				break;
			}
			return ret;
		}

	}

	public class DestroyingState extends State {

		@Override
		public void enter() {
			LogHelper.d(TAG + " DestroyingState enter >>");
		}

		@Override
		public void exit() {
			LogHelper.d(TAG + "DestroyingState exit >>");
		}

		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			switch (message.what) {
			case MSG_DESTROY:
				destroySdk();
				break;
			case MSG_DESTROY_FINISH:
				transitionTo(notInitState);
				break;
			// While destroying, other messages are not deferred; the handler reports them as
			// unhandled.
			default:
				ret = false;
				break;
			}

			return ret;
		}

	}

	/**
	 * Debug mode is switched off before onCreate. The callbacks post messages instead of changing
	 * state directly, so each transition happens inside the machine's own message handling.
	 */
	private void initSdk(InitParam initParam) {
		XDataSdk.getInstance().setDebugMode(false);
		LogHelper.d(TAG + " >> onCreate: " + describeParam(initParam));
		XDataSdk.getInstance().onCreate(initParam, new InitCallback() {

			@Override
			public void onSuccess() {
				sendMessage(MSG_INIT_SUCCESS);
				LogHelper.d(TAG + " >> init finish");
			}

			@Override
			public void onFailed(int errCode, String errMsg) {
				sendMessage(MSG_INIT_FAILED);
			}
		});
	}

	/**
	 * Clears the once-only record so that a later init can report startup events again, then posts
	 * DESTROY_FINISH to return to NotInit.
	 */
	private void destroySdk() {
		XDataSdk.getInstance().onDestroy();
		committedOnceEvents.clear();
		sendMessage(MSG_DESTROY_FINISH);
		LogHelper.d(TAG + " >> onDestroy finish");
	}

	private void resumeSdk() {
		XDataSdk.getInstance().onResume();
		LogHelper.d(TAG + " >> onResume finish");
	}

	private void pauseSdk() {
		XDataSdk.getInstance().onPause();
		LogHelper.d(TAG + " >> onPause finish");
	}

	private void updateSdkParam(InitParam initParam) {
		LogHelper.d(TAG + " >> updateXDataParam: " + describeParam(initParam));
		try {
			XDataSdk.getInstance().onUpdate(initParam);
		} catch (XDataException e) {
			LogHelper.e(TAG + " >> updateXDataParam failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The name is recorded after every successful commit, once-only or not, so a once-only event
	 * is skipped if the same name was committed earlier by either path. For example, two
	 * "sdk.startup" calls send one event. A failed commit records nothing, so a later once-only
	 * call tries again.
	 */
	private void commitEvent(String event, Map<String, String> params, boolean isOnlyOnce) {
		if (isOnlyOnce && committedOnceEvents.contains(event)) {
			// ignore
			LogHelper.w(TAG + " >> commitEvent ignored, is only once msg : " + event);
			return;
		}
		LogHelper.d(TAG + " >> commitEvent: " + event);
		try {
			XDataSdk.getInstance().commitEvent(event, params);
			committedOnceEvents.add(event);
		} catch (XDataException e) {
			LogHelper.e(TAG + " >> commitEvent failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null param, which the log concatenation prints as "null".
	 */
	private String describeParam(InitParam initParam) {
		return initParam == null
				? null
				: "InitParam> "
						+ "appId:" + initParam.appId
						+ ", channelId:" + initParam.channelId
						+ ", subChannelId:" + initParam.subChannelId
						+ ", si:" + initParam.si
						+ ", sdkVer:" + initParam.sdkVer
						+ ", bizSrc:" + initParam.bizSrc
						+ ", userType:" + initParam.userType
						+ ", accountId:" + initParam.accountId
						+ ", creator:" + initParam.creator
						+ ", gameId:" + initParam.gameId
						+ ", serverId:" + initParam.serverId
						+ ", serverName:" + initParam.serverName
						+ ", roleId:" + initParam.roleId
						+ ", roleName:" + initParam.roleName
						+ ", roleLevel:" + initParam.roleLevel;
	}
}
