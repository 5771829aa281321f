/*
 * Runs SDK initialisation. handle reads two flags, builds a TaskList of key, config, logging,
 * update-check and update-UI tasks around a loading dialog, and runs it. Request callbacks store
 * results in fields that later steps read: updateParams from the update check reaches
 * GameUpdateUITask through getUpdateParams. The final callback records activation stats on a first
 * launch and passes the client config, without "route", in params. It then either closes the
 * loading dialog or leaves it open until a SplashReceiver sees a channel-init event.
 */
package cn.dallevan.ftimpl.init;

import android.app.Activity;
import android.content.Context;

import cn.dallevan.base.config.SystemConfig;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.event.Subscribe;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.CryptoProvider;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.RequestTask;
import cn.dallevan.base.task.SplashTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.task.TaskList;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.constants.AssetConfig;
import cn.dallevan.ftimpl.init.checkupdate.CheckUpdateResponse;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateParams;
import cn.dallevan.ftimpl.init.config.ClientConfigResponse;
import cn.dallevan.ftimpl.init.config.ConfigLoadTask;
import cn.dallevan.ftimpl.init.key.KeyUpdater;
import cn.dallevan.ftimpl.init.key.SecurityKeyResponse;
import cn.dallevan.ftimpl.init.loading.ProgressDialogTask;
import cn.dallevan.ftimpl.init.update2.DownloadInitTask;
import cn.dallevan.ftimpl.init.update2.LogInitTask;
import cn.dallevan.ftimpl.init.update2.UpdateInfoTask;
import cn.dallevan.ftimpl.init.update.GameUpdateUITask;
import cn.dallevan.stat.aclog.Bootstrap;

import java.io.InputStream;

public class InitHandler extends BizHandler implements GameUpdateParamsProvider {

	private final static String TAG = InitHandler.class.getSimpleName();
	/**
	 * At most one SplashReceiver is held here. startSplash detaches the previous receiver before
	 * replacing it, and a receiver clears this field when it detaches.
	 */
	private static SplashReceiver splashReceiver;

	/**
	 * Taken from params in handle. When true, the loading dialog stays open after a successful
	 * init until a channel-init event arrives.
	 */
	private boolean delayInitLoading;
	/**
	 * True when the reserved pref "cn.dallevan.pref.si" has no value. Only then are ACTIVATE stats
	 * recorded.
	 */
	private boolean firstLaunch;

	/**
	 * Stays null until the update check succeeds with a non-null response.
	 */
	private UpdateParams updateParams;
	/**
	 * Shared by updateCheckCallback, which finishes the dialog, and gameUpdateCallback, which
	 * shows it again. It is also the SplashTask handed to the final callback.
	 */
	private ProgressDialogTask loadingDialog;

	public InitHandler(IEventPublisher eventPublisher, Listener listener) {
		super(eventPublisher, listener);
	}

	@Override
	public UpdateParams getUpdateParams() {
		return updateParams;
	}

	TaskList buildTaskList(Activity activity, SDKParams params) {
		TaskList.Builder builder = new TaskList.Builder();
		final UpdateInfoTask extractRSAKeyTask = new UpdateInfoTask();
		final ConfigLoadTask applyCacheConfigFileTask = new ConfigLoadTask();
		final DownloadInitTask initDownloadTask = new DownloadInitTask();

		// 展示"正在加载..."
		loadingDialog = new ProgressDialogTask(activity, params);
		loadingDialog.setTitleRes(RHelper.getString("flysdk_init_title"));
		loadingDialog.setMessageRes(RHelper.getString("flysdk_init_msg"));

		final RequestTask<SecurityKeyResponse> encryptKeyTask = new RequestTask<>("system.getSecurityKey", SecurityKeyResponse.class, keyCallback);
		final RequestTask<ClientConfigResponse> systemConfigTask = new RequestTask<>("system.config.check", ClientConfigResponse.class, configCallback);
		final LogInitTask initLogTask = new LogInitTask();
		final RequestTask<CheckUpdateResponse> checkUpdateTask = new RequestTask<>("res.game.check", CheckUpdateResponse.class, updateCheckCallback);

		final GameUpdateUITask gameUpdateUITask = new GameUpdateUITask(activity, this, gameUpdateCallback);

		// The dialog is added before checkUpdateTask, whose callback may finish it.
		// checkUpdateTask also sets updateParams, which gameUpdateUITask reads back through
		// getUpdateParams.
		TaskList taskList = builder
				.add(extractRSAKeyTask).barrier()
				.add(applyCacheConfigFileTask)
				.add(initDownloadTask)
				.add(loadingDialog)
				.add(encryptKeyTask).barrier()
				.add(systemConfigTask).barrier()
				.add(initLogTask)
				.add(checkUpdateTask)
				.add(gameUpdateUITask)
				.callback(createInitCallback(activity, loadingDialog, params))
				.build()
				;

		return taskList;
	}

	/**
	 * The splashTask given here is the loading dialog. Failure always finishes it, while success
	 * passes it to startSplash, which may keep it open.
	 */
	private Task.Callback<Void> createInitCallback(final Context context, final SplashTask splashTask, final SDKParams params) {
		return new Task.Callback<Void>() {

			@Override
			public void onFailed(Void p) {
				LogHelper.i("InitHandler", "init failed");

				// Stats and a "reason" are recorded only on a first launch. Otherwise the listener
				// gets params without a reason.
				if (firstLaunch) {
					if (p != null) {
						LogHelper.stat(BizStat.ACTIVATE).putExtra("reason", p.toString()).markFail().reportStat();
						params.put("reason", p.toString());
					} else {
						LogHelper.statFail(BizStat.ACTIVATE);
						params.put("reason", "未知初始化过程中出错");
					}
				}

				// The dialog is closed before the listener learns of the failure.
				splashTask.finish();
				listener.onFailed(params);
			}

			@Override
			public void onSuccess(Void p) {
				LogHelper.i("InitHandler", "init success");

				if (firstLaunch) {
					LogHelper.statSucc(BizStat.ACTIVATE);
				}


				JsonObject clientConfig = SystemConfig.getInstance().getClientConfig();
				if (clientConfig != null) {
					// The config is copied through its string form before "route" is removed, so
					// the object held by SystemConfig keeps its route entry.
					clientConfig = GsonUtil.toJsonObject(clientConfig.toString());
					if (clientConfig != null) {
						clientConfig.remove("route");
						params.put("ex", clientConfig.toString());
					}
				}

				Bootstrap.init();

				startSplash(splashTask);

				listener.onSuccess(params);

			}
		};
	}

	private void startSplash(SplashTask splashTask) {
		// Example: with delayInitLoading true, the dialog stays open and a new SplashReceiver
		// waits to finish it. With false, it closes at once.
		if (delayInitLoading) {
			// 延时关闭"正在加载..."
			if (splashReceiver != null) {
				splashReceiver.detachReceiver();
			}
			splashReceiver = new SplashReceiver(splashTask);
		} else {
			splashTask.finish();
		}
	}

	@Override
	public void handle(Activity activity, SDKParams params) {
		// Defaults to false when params lack the key.
		delayInitLoading = params.get("delayInitLoading", false);
		// Decides firstLaunch for this run; the ACTIVATE stats in the final callback depend on it.
		firstLaunch = StringUtil.isEmpty(Prefs.RESERVED.get("cn.dallevan.pref.si", null));
		TaskList taskList = buildTaskList(activity, params);
		taskList.run();
	}

	private Task.Callback keyCallback = new Task.CallbackAdapter<SecurityKeyResponse>() {
		@Override
		public void onSuccess(SecurityKeyResponse response) {
			// Any exception from the key update is printed and kept inside onSuccess, so it does
			// not reach the task that delivered the response.
			try {
				KeyUpdater keyUpdater = new KeyUpdater();
				keyUpdater.update(response.getKey());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Opens the config asset, decrypts its bytes with CryptoProvider and parses them to JSON. It
	 * returns null if anything fails or the stream is null.
	 */
	private JsonObject loadEncryptedConfig(Context context) {
		JsonObject cc = null;
		try {
			InputStream configStream = context.getAssets().open(AssetConfig.CONFIG_FILE.toString());
			if (configStream != null) {
				byte[] configBytes = CryptoProvider.instance().decrypt(StreamUtil.readAndClose(configStream));
				cc = GsonUtil.toJsonObject(configBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cc;
	}

	private Task.Callback configCallback = new Task.CallbackAdapter<ClientConfigResponse>() {
		@Override
		public void onSuccess(ClientConfigResponse obj) {
			// 缓存客户端配置拉取结果
			PersistStore.put("ft_remote_sysconfig_succ", Boolean.TRUE);
		}
	};


	private Task.Callback updateCheckCallback = new Task.CallbackAdapter<CheckUpdateResponse>() {
		@Override
		public void onSuccess(CheckUpdateResponse response) {
			// A null response leaves updateParams as it was, which is null on the first run.
			if (response != null) {
				updateParams = response.getUpdateParams();
				if (updateParams.needUpdate()) {
					// 需要更新，取消"正在加载..."
					loadingDialog.finish();
				}
			}
		}
	};

	private Task.Callback gameUpdateCallback = new Task.CallbackAdapter<Void>() {
		@Override
		public void onFailed(Void p) {
			// This only acts in delayed mode, and only when an update was required and the dialog
			// was closed by updateCheckCallback. It then shows the dialog again so SplashReceiver
			// can close it later.
			if (delayInitLoading) {
				if (updateParams != null && updateParams.needUpdate()) {
					loadingDialog.run();
				}
			}
		}
	};

	/**
	 * Holds the loading dialog until one of its subscribed events arrives, then finishes it at
	 * most once and unregisters itself.
	 */
	private static class SplashReceiver extends BaseReceiver {

		private SplashTask splashTask;

		public SplashReceiver(SplashTask splashTask) {
			this.splashTask = splashTask;
		}

		/**
		 * Either subscribed event finishes the dialog, clears the reference and detaches, so the
		 * receiver keeps no dialog afterwards.
		 */
		@Subscribe(event = {20001, 20002})
		private void onChannelInitFinished() {
			LogHelper.d(TAG, "Recv channel init finished.");
			this.splashTask.finish();
			this.splashTask = null;
			detachReceiver();
		}

		/**
		 * Detaches without finishing the dialog, leaving the dialog's state as it is.
		 */
		@Subscribe(event = 20015)
		private void onDestroyEvent() {
			LogHelper.d(TAG, "Destroy event receiver.");
			detachReceiver();
		}

		private void detachReceiver() {
			this.detach();
			// Clears the static field so startSplash sees no live receiver to detach.
			InitHandler.splashReceiver = null;
		}
	}
}
