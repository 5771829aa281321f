/*
 * Times one initialization attempt and reports its start and result as statistic events. start
 * records the start time and reports START_INIT, and a start while an attempt is pending only
 * counts a duplicate. startChannelInit records a channel start once. reportResult computes both
 * costs, reports INIT and clears the state; a success sets hasInit, after which all three entry
 * points return early. All state is static and shared by these methods.
 */
package cn.dallevan.base.stat.init;

import cn.dallevan.base.log.BizStat;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.NetworkUtil;

public class InitStat {

	private final static String TAG = "stat#init";
	/**
	 * Zero means no attempt is pending; reportResult does nothing while it is zero.
	 */
	private static long startTime = 0L;
	private static long channelStartTime = 0L;
	private static boolean isActive = false;
	/**
	 * Number of start calls that arrived while an attempt was already pending.
	 */
	private static int dupCount = 0;
	private static boolean hasInit = false;
	
	
	/**
	 * 
	 * @param isActive 是否激活时调用
	 */
	public static void start(boolean isActive){
		if(hasInit){
			LogHelper.w(TAG+" >> invokeStat has init, return!");
			return;
		}
		if (startTime > 0) {
			LogHelper.w(TAG+" >> invokeStat initting, is duplicate and return!");
			InitStat.dupCount++;
			return;
		}
		// Clears a channel start recorded before start, so chCostTime reports zero unless
		// startChannelInit runs again afterwards.
		InitStat.reset();
		
		InitStat.isActive = isActive;
		InitStat.startTime = System.currentTimeMillis();
		LogHelper.d(TAG+" >> stat START_INIT, isActive:" +isActive);
		LogHelper.stat(BizStat.START_INIT)
		.putExtra("isActive", String.valueOf(isActive))
		.reportStat();
	}
	
	public static void startChannelInit() {
		if(InitStat.hasInit){
			LogHelper.w(TAG+" >> invokeStat has init, return!");
			return;
		}
		// Only the first channel start of an attempt counts; it does not require start to have
		// run.
		if(channelStartTime <= 0){
			channelStartTime = System.currentTimeMillis();
			LogHelper.stat(BizStat.START_CHANNEL_INIT).reportStat();
		}
	}
	
	public static void reportSuccess(){
		InitStat.reportResult(true, 0, null);
	}
	
	/**
	 * 提交上报
	 * @param isSuccess 是否成功
	 * @param code 错误码
	 * @param errorMsg 错误信息
	 */
	public static void reportResult(boolean isSuccess,int code,String errorMsg) {
		if(InitStat.startTime == 0 || hasInit){
			LogHelper.w(TAG+" >> resultStat, state err return, beginTime:"+ InitStat.startTime +
					", hasInit:"+ InitStat.hasInit);
			return;
		}
		long currentTime = System.currentTimeMillis();
		// Example: start at 1000, channel start at 1500, report at 4000 gives costTime 3000 and
		// chCostTime 2500.
		long costTime = currentTime - InitStat.startTime;
		long chCostTime = 0;
		if(InitStat.channelStartTime > 0){
			chCostTime = currentTime - InitStat.channelStartTime;
		}
		
		LogHelper.StatRecord stat = LogHelper.stat(BizStat.INIT)
		.putExtra("isActive", String.valueOf(isActive))
		.putExtra("costTime", String.valueOf(costTime))
		.putExtra("chCostTime", String.valueOf(chCostTime))
		.putExtra("dupCount", String.valueOf(dupCount))
		.putExtra("netType", NetworkUtil.getNetworkType().getName())
		.putExtra("code", String.valueOf(code));
		
		if (isSuccess) {
			LogHelper.d(TAG+" >> resultStat INIT, success, isActive:" + isActive +
							", costTime:"+ costTime +", dupCount:"+ InitStat.dupCount);
			stat.markSuccess();
		} else {
			LogHelper.e(TAG+" >> resultStat INIT, failed, isActive:" + isActive +
							", costTime:"+ costTime +", dupCount:"+ InitStat.dupCount+
							", code:"+ code +" , msg:"+ errorMsg);
			stat.putExtra("reason", errorMsg)
			.markFail();
		}
		
		stat.reportStat();
		// reset also clears hasInit, so only a success leaves it true; after a failure a new start
		// can begin.
		reset();
		hasInit = isSuccess;
	}
	
	private static void reset(){
		startTime = 0;
		isActive = false;
		dupCount = 0;
		channelStartTime = 0;
		hasInit = false;
	}
}
