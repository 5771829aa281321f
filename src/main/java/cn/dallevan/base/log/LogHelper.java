/*
 * Static logging and business-statistics front end over Android's Log and a pluggable
 * ILogCollector. The v, d, i and w calls go through logInternal, which on its first call reads the
 * debug flag from a file; printLog then tags the text as FlySDK(tag) and shows debug and verbose
 * output only when that flag is set. The e and ex calls print locally only when debug is on, and
 * forward to the collector, if set, with newlines turned into <br> and the calling class and
 * method taken from the stack. Statistics use one reusable StatRecord per thread: it is bound to
 * an IStatData, marked, reported and then reset.
 */
package cn.dallevan.base.log;

import android.os.Environment;
import android.util.Log;

import cn.dallevan.base.file.PathBuilder;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class LogHelper {
	private static final String TAG = "FlySDK";
	/**
	 * Shared sink for errors, crashes, exit and stats; while it is null those calls skip remote
	 * reporting.
	 */
	private static ILogCollector collector;
	/**
	 * Set only by loadDebugFlag, so it stays false until a v, d, i or w call has run that check.
	 */
	private static boolean debugEnabled = false;
	/**
	 * Gives each thread one StatRecord that every stat call on that thread reuses.
	 */
	private static final ThreadLocal<StatRecord> statHolder = new ThreadLocal<>();
	/**
	 * Guards the one-time debug-flag load; it is a plain unsynchronized static, so two threads
	 * logging at once may both run loadDebugFlag.
	 */
	private static boolean initialized = false;

	public static void setLogCollector(ILogCollector logCollector) {
		collector = logCollector;
	}

	private static void logInternal(LogType type, String tag, String msg) {
		if (!initialized) {
			initialized = true;
			loadDebugFlag();
		}
		// Null, empty or non-visible messages, as judged by StringUtil.visible, are dropped before
		// any tag is built.
		if (StringUtil.visible(msg)) {
			printLog(type, tag, msg);
		}
	}

	private static void printLog(LogType logType, String tag, String content) {
		// Example: tag "Net" gives the Android tag "FlySDK(Net)"; a null or empty tag gives just
		// "FlySDK".
		final String logTag = !StringUtil.isEmpty(tag) ? TAG + "(" + tag + ")" : TAG;
		switch (logType) {
			case DEBUG_LOG:
				if (debugEnabled) {
					Log.d(logTag, content);
				}
				break;
			case INFO_LOG:
				Log.i(logTag, content);
				break;
			case VERBOSE_LOG:
				if (debugEnabled) {
					Log.v(logTag, content);
				}
				break;
			case WARNING_LOG:
				Log.w(logTag, content);
				break;
			case ERROR_LOG:
			case CRASH_LOG:
				Log.e(logTag, content);
				break;
		}
	}

	public static void v(String tag, String msg) {
		logInternal(LogType.VERBOSE_LOG, tag, msg);
	}

	public static void v(String msg) {
		v(null, msg);
	}

	public static void d(String tag, String msg) {
		logInternal(LogType.DEBUG_LOG, tag, msg);
	}

	public static void d(String msg) {
		d(null, msg);
	}

	public static void i(String tag, String msg) {
		logInternal(LogType.INFO_LOG, tag, msg);
	}

	public static void i(String msg) {
		i(null, msg);
	}

	public static void w(String tag, String msg) {
		logInternal(LogType.WARNING_LOG, tag, msg);
	}

	public static void w(String msg) {
		w(null, msg);
	}

	/**
	 * Unlike the other levels this does not trigger loadDebugFlag, so if no v, d, i or w call came
	 * first the local print is skipped even when the debug file exists.
	 */
	public static void e(String tag, String msg) {
		if (StringUtil.visible(msg)) {
			if (debugEnabled) {
				printLog(LogType.ERROR_LOG, tag, msg);
			}
			if (collector != null) {
				String content = callerTag() + msg.replaceAll("\n", "<br>");
				// callerTag, callerClass and callerMethod each walk the stack on their own; all
				// skip LogHelper frames, so they name the same caller.
				collector.error(content, callerClass(), callerMethod());
			}
		}
	}

	public static void e(String msg) {
		e(null, msg);
	}

	public static void ex(final Throwable throwable) {
		if (throwable != null) {
			String trace = stackTraceToString(throwable);
			if (debugEnabled) {
				printLog(LogType.CRASH_LOG, null, trace);
			}
			if (collector != null) {
				trace = trace.replaceAll("\n", "<br>");
				collector.crash(trace, callerClass(), callerMethod());
			}
		}
	}

	public static void exit() {
		if (collector != null) {
			collector.exit();
		}
	}

	////////////////////// 业务统计与缓存 //////////////////////
	public static void statSucc(IStatData bizStat) {
		stat(bizStat).markSuccess().reportStat();
	}

	public static void cacheSucc(IStatData bizStat) {
		stat(bizStat).markSuccess().reportCache();
	}

	public static void statFail(IStatData bizStat) {
		stat(bizStat).markFail().reportStat();
	}

	public static void cacheFail(IStatData bizStat) {
		stat(bizStat).markFail().reportCache();
	}

	/**
	 * Rebinds only id and type; result, code and extras left by an unreported earlier chain on
	 * this thread are kept, since only a report resets them.
	 */
	public static StatRecord stat(IStatData bizStat) {
		StatRecord sr = statHolder.get();
		if (sr == null) {
			sr = new StatRecord(bizStat);
			statHolder.set(sr);
		} else {
			sr.bind(bizStat);
		}
		return sr;
	}

	/**
	 * The marker methods overwrite result, so the last one called before reportStat or reportCache
	 * wins.
	 */
	public static class StatRecord {
		int bizId;
		int bizType;
		BizResult result = BizResult.SUCCESS;
		int resCode = 0;
		Map<String, String> extras;

		private StatRecord(IStatData data) {
			bind(data);
		}

		/**
		 * A null data throws NullPointerException here.
		 */
		private StatRecord bind(IStatData data) {
			bizId = data.getBizId();
			bizType = data.getBizType();
			return this;
		}

		public StatRecord markSuccess(){
			this.result = BizResult.SUCCESS;
			return this;
		}
		public StatRecord begin() {
			this.result = BizResult.BEGIN;
			return this;
		}

		public StatRecord markFail(){
			this.result = BizResult.FAIL;
			return this;
		}

		public StatRecord markException(){
			this.result = BizResult.EXCEPTION;
			return this;
		}
		public StatRecord netError() {
			this.result = BizResult.NET_ERROR;
			return this;
		}
		public StatRecord other() {
			this.result = BizResult.OTHER;
			return this;
		}

		public StatRecord setResCode(int resCode){
			this.resCode = resCode;
			return this;
		}

		/**
		 * The first call copies the map into a new HashMap; later calls merge into it, with later
		 * values replacing earlier ones for the same key.
		 */
		public StatRecord putAllExtras(Map<String, String> ext) {
			if(!CollectionUtil.isEmpty(ext)) {
				if (extras == null) {
					extras = new HashMap<>(ext);
				} else {
					extras.putAll(ext);
				}
			}
			return this;
		}

		/**
		 * Empty or null keys are skipped; null values are stored as given.
		 */
		public StatRecord putExtra(String key, String val) {
			if (!StringUtil.isEmpty(key)) {
				if (extras == null) {
					extras = new HashMap<>();
				}
				extras.put(key, val);
			}
			return this;
		}


		/**
		 * With no collector nothing is sent and nothing is reset, so the state carries into the
		 * next use on this thread; with one, reset runs even if stat throws, and the exception is
		 * only printed.
		 */
		public void reportStat() {
			if (collector != null) {
				try {
					collector.stat(bizId, bizType, resCode, result.getCode(), extras);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					reset();
				}
			}
		}

		public void reportCache() {
			if (collector != null) {
				try {
					collector.cache(bizId, bizType,resCode, result.getCode(), extras);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					reset();
				}
			}
		}

		/**
		 * bizId and bizType are left as they are, since the next bind overwrites them.
		 */
		private void reset(){
			result = BizResult.SUCCESS;
			resCode = 0;
			extras = null;
		}
	}

	/**
	 * The first frame below LogHelper's own frames: the code that called e or ex.
	 */
	private static StackTraceElement caller() {
		StackTraceElement[] ele = Thread.currentThread().getStackTrace();
		// Starts at 1 to skip the top frame, then steps past each LogHelper frame; the bound
		// ele.length - 1 keeps i in range, so if every frame is LogHelper's the last one is
		// returned.
		int i = 1;
		while (i < ele.length - 1 && LogHelper.class.getName().equals(ele[i].getClassName())) {
			i++;
		}
		return ele[i];
	}

	private static String callerClass() {
		return caller().getClassName();
	}

	private static String callerMethod() {
		return caller().getMethodName();
	}

	private static String callerTag() {
		StackTraceElement topEle = caller();
		String className = topEle.getClassName();
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// Keeps the simple name: "a.b.Foo" becomes "Foo"; with no dot, lastIndexOf gives -1 and
		// the whole name is kept.
		sb.append(className.substring(className.lastIndexOf('.') + 1));
		sb.append(".").append(topEle.getMethodName());
		sb.append("#").append(topEle.getLineNumber());
		sb.append("]");
		return sb.toString();
	}

	private static String stackTraceToString(final Throwable throwable) {
		if (throwable == null) return "";
		Writer strWrite = new StringWriter();
		PrintWriter printWriter = null;
		try {
			printWriter = new PrintWriter(strWrite);
			throwable.printStackTrace(printWriter);
			Throwable cause = throwable.getCause();
			// Each cause is also printed in full on its own after the main trace, which already
			// ends with its Caused by sections.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (printWriter != null) {
				printWriter.close();
			}
		}
		// Returns whatever was written, even if printing failed part way.
		return strWrite.toString();
	}

	/**
	 * Reads dallevan/Elliot under external storage. Debug turns on only if the hex-decoded,
	 * bit-reversed content equals the expected text. Any failure leaves it off.
	 */
	private static void loadDebugFlag() {
		try {
			PathBuilder pb = new PathBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
					.append("dallevan").append("Elliot");
			byte[] bytes = FileUtil.read(pb.toString());
			if (bytes != null && bytes.length > 0) {
				// Both this conversion and the one below use the platform default charset.
				String text = new String(bytes);
				String realPwd = new String(ByteUtil.reverseBit(StringUtil.fromHexString(text)));
				if ("1000111 1110010 1100101 1100101 1100100 100000 1101001 1110011 100000 1100111 1101111 1101111 1100100 ".equals(realPwd)) {
					debugEnabled = true;
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
}
