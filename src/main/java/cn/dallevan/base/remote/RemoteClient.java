/*
 * Process-wide holder for the network layer's shared setup: API config, DNS manager, interceptor
 * list, tracker and debug flag. Callers build a Config with its Builder and pass it to init, which
 * copies the debug flag, initialises ApiConfig with the config class, creates and initialises a
 * DnsManager, and appends a DefaultInterceptor. The getters hand back these objects directly, so
 * getNetworkConfig and getDns depend on init having run.
 */
package cn.dallevan.base.remote;

import android.content.Context;

import okhttp3.Interceptor;
import cn.dallevan.base.remote.dns.DnsManager;
import cn.dallevan.base.remote.dns.IDnsAdapter;
import cn.dallevan.base.remote.dns.RemoteDns;

import java.util.ArrayList;
import java.util.List;

public class RemoteClient {
	/**
	 * volatile makes the double-checked lock in getInstance publish a fully built instance.
	 */
	private static volatile RemoteClient instance;
	private ApiConfig networkConfig;
	private List<Interceptor> interceptors = new ArrayList<>();
	private Tracker tracker = new Tracker();
	private DnsManager dnsManager;
	private Config config;
	private boolean debug = false;

	public static RemoteClient getInstance() {
		if (instance == null) {
			synchronized (RemoteClient.class) {
				if (instance == null) {
					instance = new RemoteClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call creates a new DnsManager and appends one more DefaultInterceptor to the same list.
	 */
	public void init(Config config) {
		this.config = config;
		applyConfig();
	}

	public static class Config {
		Context context;
		Class configClass;
		IDnsAdapter dnsAdapter;
		boolean debug = false;

		public static class Builder {

			Config config;

			public Builder(Context context) {
				this.config = new Config();
				config.context = context;
			}

			public Builder withDnsAdapter(IDnsAdapter dnsAdapter) {
				config.dnsAdapter = dnsAdapter;
				return this;
			}

			public Builder withConfigClass(Class configClass) {
				config.configClass = configClass;
				return this;
			}

			public Builder withDebug(boolean debug) {
				config.debug = debug;
				return this;
			}

			/**
			 * Returns the same Config every time, so later Builder calls still change it.
			 */
			public Config build() {
				return config;
			}
		}
	}

	public ApiConfig getNetworkConfig() {
		return networkConfig;
	}

	public RemoteDns getDns() {
		// Throws NullPointerException before init, since dnsManager is only created there.
		return dnsManager.getDns();
	}

	public Tracker getTracker() {
		return tracker;
	}

	/**
	 * Returns the live list, so a caller's changes are seen by every later reader.
	 */
	public List<Interceptor> getInterceptors() {
		return interceptors;
	}

	public boolean isDebug() {
		return debug;
	}

	public void shutdown() {
		if (dnsManager != null) {
			dnsManager.release();
		}
	}

	private void applyConfig() {
		debug = config.debug;
		networkConfig = ApiConfig.getInstance();
		networkConfig.init(config.configClass);
		// dnsManager
		dnsManager = new DnsManager();
		dnsManager.init(config.context, config.dnsAdapter);
		// interceptors
		interceptors.add(new DefaultInterceptor());
	}
}
