/*
 * Single-threaded state machine on its own HandlerThread. Subclasses register states with addState
 * and choose one with setInitialState before start, then messages are passed to the current
 * state's processMessage. A state requests a change with transitionTo. performTransitions runs
 * exit and enter after the message, then re-queues deferred messages at the front. Delivering
 * messages and running transitions all happen on the machine's thread.
 */
package cn.dallevan.base.utils.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.dallevan.base.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 基于 Handler 的简单状态机：消息在自己的线程上交给当前状态处理；状态里调用 transitionTo 后，
 * 处理完当前消息即离开旧状态、进入新状态，再把延后的消息按原顺序放回队首。
 */
public class StateMachine {
	private final String name;
	private final Handler handler;
	/**
	 * Used only to reject transitionTo targets that were never added.
	 */
	private final Set<IState> states = new HashSet<>();
	/**
	 * Copies of messages a state postponed, kept in arrival order until the next transition.
	 */
	private final ArrayList<Message> deferredMessages = new ArrayList<>();
	private IState initialState;
	private IState currentState;
	/**
	 * Pending target set by transitionTo. Null means no change, and it is consumed after the
	 * current message or enter.
	 */
	private IState destState;

	protected StateMachine(String name) {
		this.name = name;
		// The thread is started here, so the looper exists before the Handler below binds to it.
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				processMessage(msg);
			}
		};
	}

	protected final void addState(IState state) {
		states.add(state);
	}

	protected final void setInitialState(IState state) {
		initialState = state;
	}

	/**
	 * 进入初始状态后开始处理消息（先于已在队列中的消息）。
	 */
	public void start() {
		// Runs ahead of messages sent before start, so the initial state's enter always happens
		// first. A missing initial state makes this throw on the machine's thread.
		handler.postAtFrontOfQueue(new Runnable() {
			@Override
			public void run() {
				currentState = initialState;
				currentState.enter();
				// Applies any transitionTo made inside the initial state's enter.
				performTransitions();
			}
		});
	}

	protected final void transitionTo(IState state) {
		// Fails fast in the caller when the target was never registered with addState.
		if (!states.contains(state)) {
			throw new IllegalArgumentException(name + ": state not added: " + state);
		}
		destState = state;
	}

	/**
	 * 当前状态暂不处理该消息，下次状态切换后再处理。
	 */
	protected final void deferMessage(Message message) {
		// 处理完后原消息会被回收，这里保存副本
		deferredMessages.add(Message.obtain(message));
	}

	public final Message obtainMessage(int what) {
		return Message.obtain(handler, what);
	}

	public final void sendMessage(int what) {
		handler.sendMessage(obtainMessage(what));
	}

	public final void sendMessage(int what, Object obj) {
		handler.sendMessage(Message.obtain(handler, what, obj));
	}

	public final void sendMessage(Message message) {
		handler.sendMessage(message);
	}

	private void processMessage(Message msg) {
		// An unhandled message is only logged; it is not passed on anywhere.
		if (!currentState.processMessage(msg)) {
			LogHelper.d(name + " unhandled message " + msg.what + " in " + currentState.getClass().getSimpleName());
		}
		performTransitions();
	}

	private void performTransitions() {
		if (destState == null) {
			return;
		}
		// enter() 里也可能再次 transitionTo
		while (destState != null) {
			// Cleared before exit and enter so a new transitionTo called from them is seen by the
			// loop, not lost.
			IState dest = destState;
			destState = null;
			currentState.exit();
			currentState = dest;
			currentState.enter();
		}
		// Posting from last to first at the queue front restores arrival order: deferred A, B puts
		// B first, then A ahead of it, giving A, B.
		for (int i = deferredMessages.size() - 1; i >= 0; i--) {
			handler.sendMessageAtFrontOfQueue(deferredMessages.get(i));
		}
		// The copies now belong to the queue, so the list is cleared and does not hold them.
		deferredMessages.clear();
	}
}
