package cn.dallevan.crash;

/**
 * APP前后台状态变化监听（AppForegroundMonitor 通知）
 */
public interface IStateChange {

    /**
     * @param state AppForegroundMonitor.STATE_FOREGROUND / STATE_BACKGROUND / STATE_IDLE
     */
    void update(int state);
}
