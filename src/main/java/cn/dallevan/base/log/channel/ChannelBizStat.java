package cn.dallevan.base.log.channel;

import cn.dallevan.base.log.IStatData;

/**
 * Stat points of the channel SDK's own login and pay (bizType 9). The ids go on from BizStat's.
 */
public enum ChannelBizStat implements IStatData {
	LOCAL_LOGIN(9001, 9),
	LOCAL_LOGIN_TECH(9002, 9),
	REMOTE_LOGIN(9003, 9),
	REMOTE_LOGIN_TECH(9004, 9),
	LOCAL_PAY(9005, 9),
	REMOTE_PAY(9006, 9);

	private final int bizId;
	private final int bizType;

	ChannelBizStat(int bizId, int bizType) {
		this.bizId = bizId;
		this.bizType = bizType;
	}

	@Override
	public int getBizId() {
		return bizId;
	}

	@Override
	public int getBizType() {
		return bizType;
	}
}
