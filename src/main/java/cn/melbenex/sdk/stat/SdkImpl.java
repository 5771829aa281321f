/*
 * A daemon single-thread scheduled executor named xdata-sdk runs every posted task, and the store
 * field is touched only from it. open replaces any existing store and prunes expired rows. save
 * enforces the store cap and may trigger a flush through StatScheduler. upload drains the store
 * oldest first in batches, sends each as an EventUploadRequest, and deletes a batch only after its
 * response passes BaseConfigHandler. Batch size and store cap use a positive local SdkConfig value
 * when set, else RemoteConfig, and batch size falls back to 50.
 */
package cn.melbenex.sdk.stat;

import android.content.Context;

import cn.dallevan.base.utils.GsonUtil;
import cn.melbenex.library.log.NGLog;
import cn.melbenex.library.thread.TaskExecutor;
import cn.melbenex.sdk.config.SdkConfig;
import cn.melbenex.sdk.config.system.SystemConfigHandler;
import cn.melbenex.sdk.device.RequestStats;
import cn.melbenex.sdk.foreground.StatScheduler;
import cn.melbenex.sdk.report2.EventUploadRequest;
import cn.melbenex.sdk.report2.RemoteConfig;
import cn.melbenex.sdk.request.BaseConfigHandler;
import cn.melbenex.sdk.request.RequestClient;
import cn.melbenex.sdk.request.UrlRequestBuilder;
import cn.melbenex.sdk.store.EventStore;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * XData 的执行核心：一个工作线程上依次完成存储事件、按批上传和拉取系统配置，所以它们按提交顺序进行。
 * 除 post/postDelayed/getVersion 外的方法都只在工作线程上调用。
 */
public class SdkImpl {
	/** XData SDK 自身的版本，上报为 ve / cver */
	private static final String VERSION = "1.0.0";
	/** 系统配置的对象名 */
	public static final String OBJ_SYSTEM_CONFIG = "xdata.config.check";

	private static NGLog log = NGLog.createNGLog(SdkImpl.class.getName());

	private static final SdkImpl INSTANCE = new SdkImpl();

	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xdata-sdk");
			// Daemon, so the worker thread never keeps the process alive.
			thread.setDaemon(true);
			return thread;
		}
	});

	/** 上传响应只看状态码 */
	private static final BaseConfigHandler uploadResponse = new BaseConfigHandler() {
		@Override
		protected boolean handleData(JsonObject data) {
			// Any response whose state code is OK counts as success; the data payload is ignored.
			return true;
		}
	};

	private EventStore store;

	public static String getVersion() {
		return VERSION;
	}

	public static SdkImpl getInstance() {
		return INSTANCE;
	}

	private SdkImpl() {
	}

	/**
	 * 在工作线程上执行；任务抛出的异常记入日志，不影响后续任务
	 */
	public void post(final Runnable task) {
		worker.execute(TaskExecutor.wrap(task));
	}

	public Future<?> postDelayed(Runnable task, long delayMs) {
		// The returned Future lets StatScheduler cancel a pending upload.
		return worker.schedule(TaskExecutor.wrap(task), delayMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * 在 context 上（重新）打开事件存储，删除过期事件
	 */
	public void open(Context context) {
		// Closing first means a repeated onCreate does not leave the previous store open.
		close();
		store = new EventStore(context);
		dropExpired();
	}

	public void close() {
		if (store != null) {
			store.close();
			store = null;
		}
	}

	/**
	 * 拉取 XData 系统配置并交给 SystemConfigHandler，返回是否成功应用
	 */
	public boolean requestSystemConfig() {
		UrlRequestBuilder request = new UrlRequestBuilder();
		try {
			byte[] response = RequestClient.post(request, OBJ_SYSTEM_CONFIG);
			// The handler gets this request's cipher result, because only it decrypts the reply.
			return new SystemConfigHandler().handleResponse(response, request.getCipherResult());
		} catch (Exception e) {
			log.w(e);
			return false;
		}
	}

	/**
	 * 存储一个事件。存储已满时：丢弃策略为 NOT_CORE_EVENT 且它是不重要事件则丢弃它，否则删除最早的事件腾出位置。
	 * 存满一批且上次上传未失败时立即上传。
	 */
	public void save(String event, long ts, String json) {
		if (store == null) {
			log.e("event store is closed, event dropped: " + event);
			return;
		}
		if (SdkConfig.getInstance().isDebugMode()) {
			log.d("event %s: %s", event, json);
		}
		// Example: cap 100 with 100 stored: a non-core event is dropped and counted as one
		// discard; otherwise deleteOldest(1) frees one slot. With 105 stored, 6 are removed before
		// the insert.
		int maxStore = maxStoreSize();
		long count = store.count();
		if (count >= maxStore) {
			if (RemoteConfig.getInstance().isNotCoreEvent(event)) {
				RequestStats.getInstance().addDiscard(1);
				return;
			}
			int removed = store.deleteOldest((int) (count - maxStore + 1));
			RequestStats.getInstance().addDiscard(removed);
		}
		store.insert(event, ts, json);
		RequestStats.getInstance().addStoreRecord(1);
		// Size is counted as Java string length in UTF-16 units, not bytes.
		RequestStats.getInstance().addStoreSize(json.length());

		// Skipped after a failed upload so a full batch does not bypass the retry interval; the
		// scheduled retry picks it up.
		if (store.count() >= batchSize() && StatScheduler.getInstance().isLastUploadOk()) {
			StatScheduler.getInstance().flush();
		}
	}

	/**
	 * 按批上传全部已存储的事件，成功的批次从存储删除；遇到失败即停止。返回是否全部上传成功。
	 */
	public boolean upload() {
		if (store == null) {
			// A closed store reports success, so StatScheduler does not count it as a failure.
			return true;
		}
		// Pruning before reading keeps expired events out of the upload.
		dropExpired();
		while (true) {
			List<EventStore.Record> records = store.oldest(batchSize());
			if (records.isEmpty()) {
				return true;
			}
			JsonArray events = new JsonArray();
			for (EventStore.Record record : records) {
				JsonObject event = GsonUtil.toJsonObject(record.body);
				// A record whose body does not parse is left out of the request but is still
				// deleted with its batch on success.
				if (event != null) {
					events.add(event);
				}
			}
			EventUploadRequest request = new EventUploadRequest(events);
			RequestStats.getInstance().incrementRequestCount();
			boolean ok;
			try {
				byte[] response = RequestClient.post(request, EventUploadRequest.OBJ_NAME);
				ok = uploadResponse.handleResponse(response, request.getCipherResult());
			} catch (Exception e) {
				log.w(e);
				ok = false;
			}
			if (!ok) {
				RequestStats.getInstance().incrementRequestFailure();
				// Stops at the first failed batch; earlier batches are already deleted, and this
				// one stays for the next try.
				return false;
			}
			RequestStats.getInstance().incrementRequestSuccess();
			store.delete(records);
		}
	}

	/**
	 * 删除超过保留天数的事件
	 */
	private void dropExpired() {
		Integer expire = RemoteConfig.getInstance().getExpire();
		// An unset or non-positive expiry keeps events with no time limit.
		if (expire == null || expire <= 0) {
			return;
		}
		// Example: expiry 7 deletes events stamped before now minus 604800000 ms.
		long before = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(expire);
		int removed = store.deleteBefore(before);
		if (removed > 0) {
			RequestStats.getInstance().addDiscard(removed);
		}
	}

	private static int batchSize() {
		Integer size = SdkConfig.getInstance().getBatchSize();
		if (size != null && size > 0) {
			return size;
		}
		Integer remote = RemoteConfig.getInstance().getMaxUpload();
		// Local positive size, else positive remote maxUpload, else 50 events per batch.
		return (remote != null && remote > 0) ? remote : 50;
	}

	private static int maxStoreSize() {
		Integer size = SdkConfig.getInstance().getMaxCacheSize();
		if (size != null && size > 0) {
			return size;
		}
		Integer remote = RemoteConfig.getInstance().getMaxStoreSize();
		// Same order as batchSize: local positive cap, then positive remote cap, then
		// RemoteConfig.fallbackStoreSize.
		return (remote != null && remote > 0) ? remote : RemoteConfig.fallbackStoreSize;
	}
}
