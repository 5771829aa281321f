package cn.dallevan.base.log;

import java.util.Map;

/**
 * Receiver of what LogHelper reports: business stats (sent now or cached for a later flush),
 * error and crash texts, and the exit that flushes them. Implemented by stat.LogCollectorImpl.
 */
public interface ILogCollector {

	void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext);

	void cache(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext);

	void error(String content, String clazz, String method);

	void crash(String content, String clazz, String method);

	void exit();
}
