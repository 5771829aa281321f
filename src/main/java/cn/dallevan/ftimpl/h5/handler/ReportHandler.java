/*
 * Turns H5 report requests into stat records. The H5_REPORT receiver reads bizType, bizId and an
 * optional bizResult from the request args, then picks one of three LogHelper reporters. Each
 * reporter wraps the two ids in an anonymous IStatData.
 */
package cn.dallevan.ftimpl.h5.handler;

import android.webkit.WebView;

import cn.dallevan.base.constant.InternalEventKey;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.IStatData;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.ftimpl.h5.protocol.H5Protocols;

import org.json.JSONObject;

public class ReportHandler {

	private static final String TAG = "H5Report";

	private static BaseReceiver receiver = new BaseReceiver() {
		@Subscribe(event = InternalEventKey.H5_REPORT)
		private void onReport(WebView webView, H5Protocols.JsCallRequest protocol) {
			log("h5端打点");
			JSONObject dotJson = protocol.getArgs();
			// optInt returns -1 when a key is missing or not numeric, and the check below then
			// skips the report. An id that the page really sends as -1 is ignored the same way.
			int bizType = dotJson.optInt("bizType", -1);
			int bizId = dotJson.optInt("bizId", -1);
			if (bizType != -1 && bizId != -1) {
				// An absent bizResult counts as success, and the branch maps 1 to success, 0 to
				// failure and 99 to a plain stat, with any other value reporting nothing. Example:
				// {bizType:3, bizId:7} calls reportSuccess(7, 3).
				if (dotJson.has("bizResult")) {
					// has() already proved the key exists, but a value that is not numeric still
					// makes optInt return 0, which reports a failure.
					int bizResult = dotJson.optInt("bizResult");
					if (bizResult == 1) {
						reportSuccess(bizId, bizType);
					} else if (bizResult == 0) {
						reportFailure(bizId, bizType);
					} else if (bizResult == 99) {
						reportStat(bizId, bizType);
					}
				} else {
					reportSuccess(bizId, bizType);
				}
			}
		}
	};

	private static void reportSuccess(final int mBizId, final int mBizType) {
		LogHelper.statSucc(new IStatData() {
			@Override
			public int getBizId() {
				return mBizId;
			}

			@Override
			public int getBizType() {
				return mBizType;
			}
		});
	}

	private static void reportFailure(final int mBizId, final int mBizType) {
		LogHelper.statFail(new IStatData() {
			@Override
			public int getBizId() {
				return mBizId;
			}

			@Override
			public int getBizType() {
				return mBizType;
			}
		});
	}

	/**
	 * Unlike the other two reporters, this one builds the stat and reports it without a success or
	 * failure mark being applied here.
	 */
	private static void reportStat(final int mBizId, final int mBizType) {
		LogHelper.stat(new IStatData() {
			@Override
			public int getBizId() {
				return mBizId;
			}

			@Override
			public int getBizType() {
				return mBizType;
			}
		}).other().reportStat();
	}


	private static void log(String msg) {
		LogHelper.d(TAG, msg);
	}

}
