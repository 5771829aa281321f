/*
 * A singleton front end that turns SDK lifecycle calls and game events into messages for one
 * XDataStateMachine, which it starts when the class loads. Each public method only posts a message
 * and returns, and the state machine decides when the real SDK call happens. Each event is packed
 * into a Bundle holding its name, a once-only flag and its parameters.
 */
package cn.dallevan.xdata;

import android.os.Bundle;
import android.os.Message;

import cn.melbenex.sdk.export.InitParam;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.common.BundleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XDataManager {
	private final static String TAG = "xdata";

	private static final XDataManager INSTANCE = new XDataManager();

	private XDataStateMachine stateMachine = new XDataStateMachine(TAG);

	private XDataManager() {
		stateMachine.start();
	}

	public static XDataManager getInstance() {
		return INSTANCE;
	}

	public void init(InitParam initParam) {
		stateMachine.sendMessage(XDataStateMachine.MSG_INIT, initParam);
	}

	/**
	 * Sent as once-only, so the state machine drops repeats until a destroy clears its record.
	 */
	public void onStartup() {
        reportEventOnce("sdk.startup");
	}

	public void onStartupSuccess() {
        reportEventOnce("sdk.startup.success");
	}

	/**
	 * 上报角色事件
	 *
	 * @param params 有用字段：opportunityType：上报时机；zoneId：区服ID；zoneName：区服名称；roleId：角色ID；roleName：角色名称；roleLevel：角色等级
	 */
	public void reportRoleEvent(SDKParams params) {
        String opportunityType = params.get("opportunityType", "");
        String serverId = params.get("zoneId", "");
        String serverName = params.get("zoneName", "");
        String roleId = params.get("roleId", "");
        String roleName = params.get("roleName", "");
        // Whitespace is stripped so that the update and the event both carry the same cleaned role
        // name.
        roleName = stripWhitespace(roleName);
        String roleLevel = params.get("roleLevel", "1");

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("roleId", roleId);
        paramsMap.put("roleName", roleName);
        paramsMap.put("serverId", serverId);
        paramsMap.put("serverName", serverName);
        paramsMap.put("roleLevel", roleLevel);

        // The role data goes out as an update message posted ahead of the event message.
        InitParam initParam = new InitParam();
        initParam.serverId = serverId;
        initParam.serverName = serverName;
        initParam.roleId = roleId;
        initParam.roleName = roleName;
        initParam.roleLevel = roleLevel;
        this.onUpdate(initParam);

        // Any other opportunityType, including the empty default, posts only the update.
        if ("createRole".equals(opportunityType)) {
            //创建角色
            this.commitEvent("sdk.role.create", paramsMap);
        } else if ("enterGame".equals(opportunityType)) {
            //角色上线
            this.commitEvent("sdk.role.online", paramsMap);
        } else if ("updates".equals(opportunityType)) {
            // 角色升级
            this.commitEvent("sdk.role.level.up", paramsMap);
        }
    }

	/**
	 * 切换到前台
	 */
	public void onResume() {
		LogHelper.d("xdata >> onResume call begin");
		stateMachine.sendMessage(XDataStateMachine.MSG_RESUME);
	}

	/**
	 * 切换到后台
	 */
	public void onPause() {
		LogHelper.d("xdata >> onPause call begin");
		stateMachine.sendMessage(XDataStateMachine.MSG_PAUSE);
	}

	/**
	 * 进程退出
	 */
	public void onDestroy() {
		LogHelper.d("xdata >> onDestroy call begin");
		stateMachine.sendMessage(XDataStateMachine.MSG_DESTROY);
	}

	/**
	 * 更新信息，设置用户内容
	 */
	public void onUpdate(InitParam initParam) {
		LogHelper.d("xdata >> onUpdate call begin");
		stateMachine.sendMessage(XDataStateMachine.MSG_UPDATE, initParam);
	}

	/**
	 * 上报事件
	 */
	public void commitEvent(String event, Map<String, Object> params) {
		sendEvent(event, params, false);
	}

	private void sendEvent(String event, Map<String, Object> params, boolean isOnlyOnce) {
		Bundle bundle = buildEventBundle(event, params, isOnlyOnce);
		Message message = stateMachine.obtainMessage(XDataStateMachine.MSG_COMMIT_EVENT);
		message.setData(bundle);
		stateMachine.sendMessage(message);
	}

	private void reportEvent(String event) {
		sendEvent(event, null, false);
	}

	private void reportEventOnce(String event) {
		sendEvent(event, null, true);
	}

	/**
	 * The pattern also matches the empty string, so replaceAll removes every whitespace character.
	 * For example, "Hero One\n" becomes "HeroOne", and null becomes "".
	 */
	private static String stripWhitespace(String src) {
		if (src != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(src);
			src = m.replaceAll("");
		} else {
			src = "";
		}

		return src;
	}

	/**
	 * A null event name throws on the caller's thread before any message is queued. The parameters
	 * are converted by BundleUtils and stored under PARAM_KEY, and InitedState turns them back
	 * into a string map.
	 */
	private Bundle buildEventBundle(String event, Map<String, Object> params, boolean isOnlyOnce) {
		if (event == null) {
			throw new RuntimeException("event key should not be null!");
		}
		Bundle bundle = new Bundle();
		bundle.putString(XDataStateMachine.EVENT_KEY, event);
		bundle.putBoolean(XDataStateMachine.ONLY_ONCE_KEY, isOnlyOnce);
		Bundle paramBundle = BundleUtils.toBundle(params);
		bundle.putBundle(XDataStateMachine.PARAM_KEY, paramBundle);
		return bundle;
	}
}
