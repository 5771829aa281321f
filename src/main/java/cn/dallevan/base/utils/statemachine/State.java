/*
 * Gives enter and exit empty bodies so a state only has to implement processMessage.
 */
package cn.dallevan.base.utils.statemachine;

/**
 * 状态基类，进入/离开默认不做事。
 */
public abstract class State implements IState {

	@Override
	public void enter() {
	}

	@Override
	public void exit() {
	}
}
