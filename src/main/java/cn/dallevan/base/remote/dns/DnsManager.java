package cn.dallevan.base.remote.dns;

import android.content.Context;

/**
 * Holds the DNS adapter for the remote layer: starts it, hands OkHttp a Dns backed by it (falling
 * back to the system resolver), and releases it.
 */
public class DnsManager {
	private IDnsAdapter adapter;
	private RemoteDns dns;

	public void init(Context context, IDnsAdapter dnsAdapter) {
		adapter = dnsAdapter;
		if (adapter != null) {
			adapter.init(context);
		}
		dns = new RemoteDns(adapter);
	}

	public RemoteDns getDns() {
		return dns;
	}

	public void release() {
		if (adapter != null) {
			adapter.release();
		}
	}
}
