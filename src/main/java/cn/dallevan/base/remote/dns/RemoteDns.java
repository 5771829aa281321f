package cn.dallevan.base.remote.dns;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * The Dns OkHttp uses for server calls: the adapter's addresses when it has some, else the system
 * resolver.
 */
public class RemoteDns implements Dns {
	private final IDnsAdapter adapter;

	public RemoteDns(IDnsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		String[] ips = adapter != null ? adapter.lookup(hostname) : null;
		if (ips == null || ips.length == 0) {
			return Dns.SYSTEM.lookup(hostname);
		}
		List<InetAddress> addresses = new ArrayList<>();
		for (String ip : ips) {
			// The adapter gives literal addresses, so this does not resolve anything.
			addresses.add(InetAddress.getByName(ip));
		}
		return addresses;
	}
}
