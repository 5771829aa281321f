package cn.melbenex.sdk.device;

/**
 * RequestStats.restore 把往日保存的统计记录（JSON 文本）逐条交给它。
 */
public interface DataReadyListener {
	void onDataReady(String json);
}
