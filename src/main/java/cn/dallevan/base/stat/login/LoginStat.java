/*
 * Times a two-stage login, a ds stage and a ch stage, and reports statistics when each starts and
 * ends. startDsLogin opens both stages. reportChLoginResult reports the channel result and keeps
 * its cost and extra data for the later ds report. reportDsLoginResult reports the whole round and
 * then clears every field. A result reported without its matching start sets isBrush, which stays
 * true until the next reset. recordDupLogin counts repeated channel successes that arrive close
 * together.
 */
package cn.dallevan.base.stat.login;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.channel.ChannelBizStat;
import cn.dallevan.base.utils.NetworkUtil;

public class LoginStat {

	private final static String TAG = "stat#login";
	/**
	 * Start times are zero while their stage has not started; result reports then use a cost of
	 * zero.
	 */
	private static long dsStartTime = 0L;
	private static long chStartTime = 0L;
	/**
	 * Written by the channel report and only read back by the ds report.
	 */
	private static long chCostTime = 0L;
	private static int dsDupCount = 0;
	private static int chDupCount = 0;
	private static String chExData;
	/**
	 * Sticky: once a result arrives without a start it stays true for the rest of the round.
	 */
	private static boolean isBrush = false;

	private static int dupLoginSuccCount = 0;
	private static long avgDupLoginCost = 0L;
	private static long lastDupTime = 0L;
	/**
	 * Window in milliseconds within which a repeated login counts as a duplicate.
	 */
	private static int dupInterval = 1000;


	/**
	 * 开始上报
	 */
	public static void startDsLogin() {
		if (dsStartTime > 0) {
			LogHelper.w(TAG+" >> invokeDsLogin call, is duplicate and return!");
			LoginStat.dsDupCount = LoginStat.dsDupCount +1;
		} else {
			// Only a fresh ds start clears the previous round, including any channel start, so the
			// channel stage below starts anew.
			LoginStat.reset();

			dsStartTime = System.currentTimeMillis();
			LogHelper.d(TAG+" >> invokeDsLogin add stat FT_LOCAL_LOGIN");
			LogHelper.statSucc(BizStat.FT_LOCAL_LOGIN);
		}

		// Called on every path, so a repeated ds start also counts a channel duplicate once the
		// channel stage is running.
		startChLogin();
	}

	public static void startChLogin(){
		if (chStartTime > 0) {
			LogHelper.w(TAG+" >> invokeChLogin call, is duplicate and return!");
			LoginStat.chDupCount++;
		} else {
			chStartTime = System.currentTimeMillis();
			LogHelper.d(TAG+" >> invokeChLogin add stat LOCAL_LOGIN");
			LogHelper.statSucc(ChannelBizStat.LOCAL_LOGIN_TECH);
		}
	}

	/**
	 * 提交上报（渠道登录）
	 */
	public static void reportChLoginSuccess(String exData) {
		reportChLoginResult(true, 0, null, exData);
	}

	/**
	 * 提交上报（渠道登录）
	 * @param isSuccess 是否成功
	 * @param code 错误码
	 * @param errorMsg 错误信息
	 */
	public static void reportChLoginResult(boolean isSuccess,int code,String errorMsg, String exData) {
		// Neither this method nor a repeated call resets chStartTime, so later channel reports
		// keep measuring from the same start.
		if(chStartTime == 0){
			isBrush = true;
		}
		chExData = exData;
		chCostTime = chStartTime > 0 ? System.currentTimeMillis()-chStartTime : 0;

		LogHelper.StatRecord stat = LogHelper.stat(ChannelBizStat.REMOTE_LOGIN_TECH)
				.putExtra("chCostTime", String.valueOf(chCostTime))
				.putExtra("chDupCount", String.valueOf(chDupCount))
				.putExtra("chEx", chExData)
				.putExtra("code", String.valueOf(code))
				.putExtra("netType", NetworkUtil.getNetworkType().getName())
				.putExtra("isBrush", String.valueOf(isBrush));

		if (isSuccess) {
			LogHelper.d(TAG+" >> chLoginResult REMOTE_LOGIN, success, costTime:"+ chCostTime +
                    ", chDupCount:"+ LoginStat.chDupCount +", sIsBrush:"+ LoginStat.isBrush);
			stat.markSuccess();
		} else {
			LogHelper.e(TAG+" >> chLoginResult REMOTE_LOGIN, failed, costTime:"+ chCostTime +
                    ", chDupCount:"+ LoginStat.chDupCount +", sIsBrush:"+ LoginStat.isBrush+
                    ", code:"+ code+" , msg:"+ errorMsg);
			stat.putExtra("reason", errorMsg).markFail();
		}

		stat.reportStat();
	}

	/**
	 * 记录重复登录成功记录
	 */
	public static void recordDupLogin() {
		long curTime = System.currentTimeMillis();
		// lastDupTime starts at zero, so the first call only records its time. Example: calls at
		// 5000 and 5600 give a gap of 600, the count becomes 1 and avgDupLoginCost holds 600. A
		// hit does not move lastDupTime, so a third call at 6200 sees 1200 and becomes the new
		// base.
		long betweenTime = curTime - lastDupTime;
		if (betweenTime <= dupInterval) {
			avgDupLoginCost = betweenTime;
			dupLoginSuccCount ++;
		} else {
			lastDupTime = curTime;
		}

		// Every call also reports a channel success with empty extra data, replacing chExData.
		reportChLoginSuccess("");
	}

	/**
	 * 提交上报
	 */
	public static void reportDsLoginSuccess() {
		reportDsLoginResult(true, 0, null);
	}

	/**
	 * 提交上报
	 * @param isSuccess 是否成功
	 * @param code 错误码
	 * @param errorMsg 错误信息
	 */
	public static void reportDsLoginResult(boolean isSuccess,int code,String errorMsg) {
		if(dsStartTime == 0){
			isBrush = true;
		}

		// Zero when the ds stage was never started, the same case that sets isBrush.
		long costTime =  dsStartTime > 0 ? System.currentTimeMillis()-dsStartTime : 0;

		LogHelper.StatRecord stat = LogHelper.stat(BizStat.FT_REMOTE_LOGIN)
				.putExtra("costTime", String.valueOf(costTime))
				.putExtra("dsDupCount", String.valueOf(LoginStat.dsDupCount))
				.putExtra("chDupCount", String.valueOf(LoginStat.chDupCount))
				.putExtra("isBrush", String.valueOf(isBrush))
				.putExtra("chCostTime", String.valueOf(chCostTime))
				.putExtra("chEx", chExData)
				.putExtra("dupLoginSuccCount", String.valueOf(dupLoginSuccCount))
				.putExtra("avgDupLoginCost", String.valueOf(avgDupLoginCost))
				.putExtra("netType", NetworkUtil.getNetworkType().getName())
				.putExtra("code", String.valueOf(code));

		if (isSuccess) {
			LogHelper.d(TAG+" >> dsLoginResult FT_REMOTE_LOGIN, success, costTime:"+ costTime +
					", dupCount:"+ LoginStat.dsDupCount +", sIsBrush:"+ LoginStat.isBrush);
			stat.markSuccess();
		} else {
			LogHelper.e(TAG+" >> dsLoginResult FT_REMOTE_LOGIN, failed, costTime:"+ costTime +
					", dupCount:"+ LoginStat.dsDupCount +", sIsBrush:"+ LoginStat.isBrush+
					", code:"+ code+" , msg:"+ errorMsg);
			stat.putExtra("reason", errorMsg).markFail();
		}

		stat.reportStat();
		// Only this report ends the round; the channel report leaves its counters for it.
		reset();
	}


	private static void reset(){
		dsStartTime = 0L;
		chStartTime = 0L;
		chCostTime = 0L;
		dsDupCount = 0;
		chDupCount = 0;
		dupLoginSuccCount = 0;
		lastDupTime = 0L;
		avgDupLoginCost = 0L;
		chExData = null;
		isBrush = false;
	}
}
