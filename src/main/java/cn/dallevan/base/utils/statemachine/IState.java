package cn.dallevan.base.utils.statemachine;

import android.os.Message;

/**
 * 状态机中的一个状态。
 */
public interface IState {

	/**
	 * 进入该状态时调用
	 */
	void enter();

	/**
	 * 离开该状态时调用
	 */
	void exit();

	/**
	 * 处理消息；返回 false 表示未处理。
	 */
	boolean processMessage(Message message);
}
