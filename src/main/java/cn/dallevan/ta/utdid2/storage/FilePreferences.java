package cn.dallevan.ta.utdid2.storage;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A preference set kept in one file (used for the copy on external storage), read like
 * SharedPreferences and changed through an Editor. The file is a properties file whose values carry
 * their type: "s:", "i:", "l:", "f:" or "b:" before the text.
 */
public class FilePreferences {
	private final File file;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private long loadedModified = 0L;

	public FilePreferences(File file) {
		this.file = file;
		load();
	}

	public synchronized String getString(String key, String defValue) {
		Object value = this.values.get(key);
		return value instanceof String ? (String) value : defValue;
	}

	public synchronized long getLong(String key, long defValue) {
		Object value = this.values.get(key);
		return value instanceof Long ? (Long) value : defValue;
	}

	public synchronized Map<String, ?> getAll() {
		return new HashMap<String, Object>(this.values);
	}

	/**
	 * False when the file is gone (the caller then commits again to rewrite it). A file changed by
	 * another writer is read again.
	 */
	public synchronized boolean checkFile() {
		if (!this.file.exists()) {
			return false;
		}
		if (this.file.lastModified() != this.loadedModified) {
			load();
		}
		return true;
	}

	public Editor edit() {
		return new Editor(this);
	}

	private synchronized void load() {
		this.values.clear();
		if (!this.file.exists()) {
			return;
		}
		Properties props = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(this.file);
			props.load(in);
			this.loadedModified = this.file.lastModified();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		for (String key : props.stringPropertyNames()) {
			Object value = decode(props.getProperty(key));
			if (value != null) {
				this.values.put(key, value);
			}
		}
	}

	/**
	 * Applies the edits and rewrites the whole file (through a temp file and a rename).
	 */
	private synchronized boolean apply(boolean clear, Map<String, Object> changes) {
		if (clear) {
			this.values.clear();
		}
		for (Map.Entry<String, Object> entry : changes.entrySet()) {
			if (entry.getValue() == null) {
				this.values.remove(entry.getKey());
			} else {
				this.values.put(entry.getKey(), entry.getValue());
			}
		}

		Properties props = new Properties();
		for (Map.Entry<String, Object> entry : this.values.entrySet()) {
			props.setProperty(entry.getKey(), encode(entry.getValue()));
		}
		File parent = this.file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File temp = new File(this.file.getPath() + ".tmp");
		OutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			props.store(out, null);
			out.close();
			out = null;
			if (!temp.renameTo(this.file)) {
				return false;
			}
			this.loadedModified = this.file.lastModified();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	private static String encode(Object value) {
		if (value instanceof Integer) {
			return "i:" + value;
		} else if (value instanceof Long) {
			return "l:" + value;
		} else if (value instanceof Float) {
			return "f:" + value;
		} else if (value instanceof Boolean) {
			return "b:" + value;
		}
		return "s:" + value;
	}

	// an entry that does not parse is dropped
	private static Object decode(String text) {
		if (text == null || text.length() < 2 || text.charAt(1) != ':') {
			return null;
		}
		String value = text.substring(2);
		try {
			switch (text.charAt(0)) {
				case 's':
					return value;
				case 'i':
					return Integer.valueOf(value);
				case 'l':
					return Long.valueOf(value);
				case 'f':
					return Float.valueOf(value);
				case 'b':
					return Boolean.valueOf(value);
				default:
					return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Collects edits until commit, like SharedPreferences.Editor; it can be reused after a commit.
	 */
	public static class Editor {
		private final FilePreferences prefs;
		private final Map<String, Object> changes = new HashMap<String, Object>();
		private boolean clear = false;

		protected Editor(FilePreferences prefs) {
			this.prefs = prefs;
		}

		public Editor putString(String key, String value) {
			return put(key, value);
		}

		public Editor putInt(String key, int value) {
			return put(key, value);
		}

		public Editor putLong(String key, long value) {
			return put(key, value);
		}

		public Editor putFloat(String key, float value) {
			return put(key, value);
		}

		public Editor putBoolean(String key, boolean value) {
			return put(key, value);
		}

		public synchronized Editor remove(String key) {
			this.changes.put(key, null);
			return this;
		}

		public synchronized Editor clear() {
			// like SharedPreferences: the clear comes first at commit, then every change of this editor
			this.clear = true;
			return this;
		}

		public synchronized boolean commit() {
			boolean result = this.prefs.apply(this.clear, this.changes);
			this.clear = false;
			this.changes.clear();
			return result;
		}

		private synchronized Editor put(String key, Object value) {
			this.changes.put(key, value);
			return this;
		}
	}
}
