package cn.dallevan.base.remote.dns;

import android.content.Context;

/**
 * A host-name resolver the remote layer can use in place of the system one (the SDK's is the
 * HttpDNS adapter). lookup gives the IP addresses as text, or null/empty when it has none, and
 * the system resolver is used instead.
 */
public interface IDnsAdapter {
	void init(Context context);

	String[] lookup(String hostname);

	void release();
}
