/*
 * A single process-wide instance that fronts the SDK. onCreate fills AppInfo, AccountInfo,
 * DeviceInfo and the role map on the caller's thread, then posts opening the store and fetching
 * the system config to the SdkImpl worker; inited becomes true only there. Until then commitEvent
 * throws, and onResume, onPause and onDestroy do nothing. Each event is merged with roleParams and
 * serialized on the caller's thread, then saved on the worker, so saves run in commit order.
 * onDestroy clears inited first, then queues a final upload and close behind any pending saves.
 */
package cn.melbenex.sdk.export;

import android.content.Context;

import cn.dallevan.base.utils.GsonUtil;
import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.config.SdkConfig;
import cn.melbenex.sdk.device.AccountInfo;
import cn.melbenex.sdk.device.AppInfo;
import cn.melbenex.sdk.device.DataReadyListener;
import cn.melbenex.sdk.device.DeviceInfo;
import cn.melbenex.sdk.device.RequestStats;
import cn.melbenex.sdk.foreground.ForegroundMonitor;
import cn.melbenex.sdk.foreground.StatScheduler;
import cn.melbenex.sdk.keys.SdkKeys;
import cn.melbenex.sdk.report2.EventBody;
import cn.melbenex.sdk.report2.RemoteConfig;
import cn.melbenex.sdk.stat.SdkImpl;
import cn.melbenex.sdk.utils.AppContext;
import cn.melbenex.sdk.utils.StringUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * XData 事件采集 SDK 的入口。onCreate 初始化并拉取系统配置，之后 commitEvent 的事件存入本地库、按批上传；
 * onUpdate 更新账号、角色和 si；onDestroy 上传剩余事件并停止。
 */
public class XDataSdk {
	/** onCreate 没有可用的 Context */
	public static final int ERR_NO_CONTEXT = 1001;
	/** 系统配置拉取失败且本地没有 si */
	public static final int ERR_SYSTEM_CONFIG = 1002;
	/** 初始化过程出现异常 */
	public static final int ERR_INTERNAL = 1003;

	/** 往日上传统计的事件名 */
	private static final String EVENT_UPLOAD_STATS = "sdk.upload.stats";

	private static NGLog log = NGLog.createNGLog(XDataSdk.class.getName());

	private static final XDataSdk INSTANCE = new XDataSdk();

	/**
	 * Written on the worker thread in onCreate and read by callers on other threads, hence
	 * volatile; it gates commitEvent and the lifecycle methods.
	 */
	private volatile boolean inited = false;

	/** 当前角色，合入每个事件的参数（事件自带的同名参数优先） */
	private final Map<String, String> roleParams = new HashMap<>();

	public static XDataSdk getInstance() {
		return INSTANCE;
	}

	private XDataSdk() {
	}

	public void setDebugMode(boolean debug) {
		SdkConfig.getInstance().setDebugMode(debug);
	}

	/**
	 * 初始化。callback 在同步失败时于调用线程、否则于 SDK 工作线程上恰好回调一次。
	 */
	public void onCreate(final InitParam param, final InitCallback callback) {
		// Fails synchronously on the caller's thread when neither param nor an earlier call
		// supplies a Context.
		if (param == null || (param.context == null && AppContext.getContext() == null)) {
			callback.onFailed(ERR_NO_CONTEXT, "context is null");
			return;
		}
		// 最先设置：偏好、RemoteConfig、SystemConfigHandler 在加载时就要用到 Context
		AppContext.setContext(param.context);
		final Context context = AppContext.getContext();
		try {
			// Any exception while filling the info classes or starting the monitor reports
			// ERR_INTERNAL, and nothing is posted to the worker.
			AppInfo.init(context, param);
			AccountInfo.init(context, param);
			DeviceInfo.init(context, param);
			mergeRole(param);

			// The scheduler is only registered as listener here; its periodic uploads start after
			// the worker task below succeeds.
			ForegroundMonitor.getInstance().setListener(StatScheduler.getInstance());
			ForegroundMonitor.getInstance().start();
		} catch (Throwable t) {
			log.w(t);
			callback.onFailed(ERR_INTERNAL, String.valueOf(t.getMessage()));
			return;
		}

		// Everything from here runs on the worker, so the store is open and the config applied
		// before any save queued by later calls.
		final SdkImpl impl = SdkImpl.getInstance();
		impl.post(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				String message = null;
				try {
					// open prunes expired events using the expiry RemoteConfig holds before this
					// fetch.
					impl.open(context);
					// 拉取失败时，本地已有 si 仍可照常采集，配置沿用已保存的值
					ok = impl.requestSystemConfig() || !StringUtils.isEmpty(AccountInfo.getSi());
					if (ok) {
						// Past stats are stored as events only on success, when the store stays
						// open.
						restoreStats();
					} else {
						message = "system config request failed";
					}
				} catch (Throwable t) {
					log.w(t);
					ok = false;
					message = String.valueOf(t.getMessage());
				}
				if (ok) {
					// inited is set before the scheduler starts and onSuccess fires, so the caller
					// may commit events from inside onSuccess.
					inited = true;
					StatScheduler.getInstance().start();
					callback.onSuccess();
				} else {
					// On failure, undo what onCreate started: stop the monitor and close the
					// store; inited stays false, so commitEvent keeps throwing.
					ForegroundMonitor.getInstance().stop();
					impl.close();
					callback.onFailed(ERR_SYSTEM_CONFIG, message);
				}
			}
		});
	}

	/**
	 * 往日的上传统计（至多 7 天）各作为一个事件上报
	 */
	private void restoreStats() {
		RequestStats.getInstance().restore(new DataReadyListener() {
			@Override
			public void onDataReady(String json) {
				JsonObject stats = GsonUtil.toJsonObject(json);
				// A stats string that does not parse, or a blacklisted stats event name, drops
				// that day's stats without notice.
				if (stats == null || RemoteConfig.getInstance().matchesBlackList(EVENT_UPLOAD_STATS)) {
					return;
				}
				Map<String, String> params = new HashMap<>();
				for (Map.Entry<String, JsonElement> entry : stats.entrySet()) {
					// Each top-level value is turned into a string with getAsString to fit the
					// String parameter map.
					params.put(entry.getKey(), entry.getValue().getAsString());
				}
				// Calls store directly, so stats events skip roleParams and the inited check.
				store(EVENT_UPLOAD_STATS, params);
			}
		});
	}

	public void onResume() {
		if (inited) {
			// start only schedules when no timer is pending, so repeated resumes leave a single
			// timer.
			StatScheduler.getInstance().start();
		}
	}

	public void onPause() {
		if (inited) {
			// The flush uploads at once and restarts the timer from then.
			StatScheduler.getInstance().flush();
		}
	}

	/**
	 * 上传剩余事件后关闭存储，停止前后台监听和定时上传；之后须重新 onCreate
	 */
	public void onDestroy() {
		if (!inited) {
			return;
		}
		// Cleared before queuing the shutdown, so commits made after this point throw instead of
		// reaching a closed store.
		inited = false;
		ForegroundMonitor.getInstance().stop();
		// The stop is queued ahead of the final upload, so no new timer is scheduled after it;
		// saves already queued still run before the upload.
		StatScheduler.getInstance().stop();
		final SdkImpl impl = SdkImpl.getInstance();
		impl.post(new Runnable() {
			@Override
			public void run() {
				impl.upload();
				impl.close();
			}
		});
	}

	/**
	 * 合并非空的账号、角色字段；给出 si 时以它为准，否则保持当前的 si
	 */
	public void onUpdate(InitParam param) throws XDataException {
		if (param == null) {
			throw new XDataException("InitParam is null");
		}
		// Example: current si A and param.si empty restores A after init; param.si B makes B the
		// si.
		String si = AccountInfo.getSi();
		// AccountInfo.init 只合并非空的账号字段，但会按 bizSrc 重设 si，所以之后再设回
		AccountInfo.init(AppContext.getContext(), param);
		if (!StringUtils.isEmpty(param.si)) {
			AccountInfo.setSi(param.si);
		} else if (!StringUtils.isEmpty(si)) {
			AccountInfo.setSi(si);
		}
		mergeRole(param);
	}

	public void commitEvent(String event, Map<String, String> params) throws XDataException {
		if (!inited) {
			throw new XDataException("XDataSdk is not initialized");
		}
		if (StringUtils.isEmpty(event)) {
			throw new XDataException("event is empty");
		}
		if (RemoteConfig.getInstance().matchesBlackList(event)) {
			log.d("event %s is in the black list, dropped", event);
			return;
		}
		Map<String, String> all = new HashMap<>();
		// Copied under the lock so a concurrent onUpdate cannot change the map mid-copy; params
		// are added after it so their keys win.
		synchronized (roleParams) {
			all.putAll(roleParams);
		}
		if (params != null) {
			all.putAll(params);
		}
		try {
			// Only failures while building or serializing the body surface here; saving happens
			// later on the worker and is not reported to the caller.
			store(event, all);
		} catch (RuntimeException e) {
			throw new XDataException("invalid event " + event + ": " + e.getMessage(), e);
		}
	}

	/**
	 * 生成事件并交给工作线程存储
	 */
	private void store(final String event, Map<String, String> params) {
		// The body is serialized and the timestamp taken on the caller's thread, so the stored
		// time is the commit time, not when the worker runs.
		EventBody body = EventBody.create(event, params);
		final String json = GsonUtil.gson().toJson(body);
		final long ts = System.currentTimeMillis();
		SdkImpl.getInstance().post(new Runnable() {
			@Override
			public void run() {
				SdkImpl.getInstance().save(event, ts, json);
			}
		});
	}

	private void mergeRole(InitParam param) {
		// Only non-empty values overwrite, so an update can replace a role field but never clear
		// it.
		synchronized (roleParams) {
			putIfNotEmpty(SdkKeys.KEY_SERVER_ID, param.serverId);
			putIfNotEmpty(SdkKeys.KEY_SERVER_NAME, param.serverName);
			putIfNotEmpty(SdkKeys.KEY_ROLE_ID, param.roleId);
			putIfNotEmpty(SdkKeys.KEY_ROLE_NAME, param.roleName);
			putIfNotEmpty(SdkKeys.KEY_ROLE_LEVEL, param.roleLevel);
		}
	}

	private void putIfNotEmpty(String key, String value) {
		if (!StringUtils.isEmpty(value)) {
			roleParams.put(key, value);
		}
	}
}
