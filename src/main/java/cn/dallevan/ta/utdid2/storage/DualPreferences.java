/*
 * Keeps one named key-value set in two places, the app's private SharedPreferences and a
 * FilePreferences copy in a directory on external storage. The constructor compares a timestamp
 * saved in each copy, overwrites one side with the other and then stamps "t2". putString and
 * remove stage each change in both editors, and the change is stored only when commit runs.
 * getString reads the local copy first and falls back to the external one.
 */
package cn.dallevan.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.dallevan.ta.utdid2.common.utils.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class DualPreferences {
	private String spName = "";
	private String externalDir = "";
	private boolean keepOld = false;
	private boolean externalAvailable = false;
	private boolean externalWritable = false;
	private SharedPreferences prefs = null;
	private FilePreferences externalCache = null;
	private SharedPreferences.Editor prefsEditor = null;
	private FilePreferences.Editor externalEditor = null;
	private Context mContext = null;
	private PreferencesDirectory externalStore = null;
	private boolean useSecondTimestamp = false;

	public DualPreferences(Context context, String dirName, String name, boolean keepOld, boolean useSecondTimestamp) {
		long externalTime = 0L;
		long localTime = 0L;
		this.keepOld = keepOld;
		this.useSecondTimestamp = useSecondTimestamp;
		this.spName = name;
		this.externalDir = dirName;
		this.mContext = context;
		if (this.mContext != null) {
			this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			localTime = this.prefs.getLong("t", 0L);
		}

		String state = null;

		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A mounted volume sets both flags. A read-only volume sets only externalAvailable. Any
		// other state, or a failed query, clears both. Only externalWritable lets prepareEditors
		// create an external editor.
		if (StringUtils.isEmpty(state)) {
			this.externalAvailable = false;
			this.externalWritable = false;
		} else if (state.equals(Environment.MEDIA_MOUNTED)) {
			this.externalAvailable = true;
			this.externalWritable = true;
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			this.externalAvailable = true;
			this.externalWritable = false;
		} else {
			this.externalAvailable = false;
			this.externalWritable = false;
		}

		// Sync the local and external copies according to their timestamps
		if ((this.externalAvailable || this.externalWritable) && this.mContext != null && !StringUtils.isEmpty(dirName)) {
			this.externalStore = this.openExternalStore(dirName);

			try {
				if (this.externalStore != null) {
					this.externalCache = this.externalStore.getPreferences(name, 0);
					externalTime = this.externalCache.getLong("t", 0L);
					// In the default mode the side with the larger "t" wins, and a tie copies
					// local onto external. For example, local t=5000 and external t=3000 copies
					// local to external.
					if (!useSecondTimestamp) {
						if (localTime > externalTime) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
							this.externalCache = this.externalStore.getPreferences(name, 0);
						} else if (localTime < externalTime) {
							this.copyExternalToPrefs(this.externalCache, this.prefs);
							this.prefs = this.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
						} else if (localTime == externalTime) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
							this.externalCache = this.externalStore.getPreferences(name, 0);
						}
					} else {
						// From here localTime and externalTime hold the "t2" stamps, and the
						// stamping step below reads them. A zero stamp marks a side never stamped,
						// so a stamped side overwrites an unstamped one. When both stamps are set,
						// the side with the smaller stamp is copied onto the other. A tie,
						// including both zero, copies local onto external.
						localTime = this.prefs.getLong("t2", 0L);
						externalTime = this.externalCache.getLong("t2", 0L);
						if (localTime < externalTime && localTime > 0L) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
							this.externalCache = this.externalStore.getPreferences(name, 0);
						} else if (localTime > externalTime && externalTime > 0L) {
							this.copyExternalToPrefs(this.externalCache, this.prefs);
							this.prefs = this.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
						} else if (localTime == 0L && externalTime > 0L) {
							this.copyExternalToPrefs(this.externalCache, this.prefs);
							this.prefs = this.mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
						} else if (externalTime == 0L && localTime > 0L) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
							this.externalCache = this.externalStore.getPreferences(name, 0);
						} else if (localTime == externalTime) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
							this.externalCache = this.externalStore.getPreferences(name, 0);
						}
					}
				}
			} catch (Exception e) {
			}
		}

		// Stamps both copies with the same "t2" when the compared values differ or are both zero.
		// In second-timestamp mode only the both-zero case stamps, so an existing "t2" is kept.
		// With no external copy, externalTime stays 0, so any stored local stamp causes only the
		// local copy to be stamped.
		if (localTime != externalTime || localTime == 0L && externalTime == 0L) {
			long now = System.currentTimeMillis();
			if (!this.useSecondTimestamp || this.useSecondTimestamp && localTime == 0L && externalTime == 0L) {
				FilePreferences.Editor externalTimeEditor;
				if (this.prefs != null) {
					SharedPreferences.Editor editor = this.prefs.edit();
					editor.putLong("t2", now);
					editor.commit();
				}

				try {
					if (this.externalCache != null) {
						externalTimeEditor = this.externalCache.edit();
						externalTimeEditor.putLong("t2", now);
						externalTimeEditor.commit();
					}
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Also stores the directory in externalStore, which commit later uses to reload the external
	 * copy. Returns null when there is no external storage root.
	 */
	private PreferencesDirectory openExternalStore(String dirName) {
		File dir = this.getExternalDir(dirName);
		if (dir != null) {
			this.externalStore = new PreferencesDirectory(dir.getAbsolutePath());
			return this.externalStore;
		} else {
			return null;
		}
	}

	private File getExternalDir(String dirName) {
		File root = Environment.getExternalStorageDirectory();
		File dir;
		if (root != null) {
			dir = new File(String.format("%s%s%s", root.getAbsolutePath(), File.separator, dirName));
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
		} else {
			dir = null;
		}

		return dir;
	}

	/**
	 * Clears the target, then copies each String, Integer, Long, Float and Boolean entry, so a
	 * value of any other type is lost. The stamps are copied as well, which leaves both sides
	 * equal. Does nothing if either side is null.
	 */
	private void copyPrefsToExternal(SharedPreferences source, FilePreferences target) {
		if (source != null && target != null) {
			FilePreferences.Editor editor = target.edit();
			if (editor != null) {
				editor.clear();
				Map<String, ?> all = source.getAll();
				Iterator<? extends Entry<String, ?>> iterator = all.entrySet().iterator();

				while (iterator.hasNext()) {
					Entry<String, ?> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value instanceof String) {
						editor.putString(key, (String) value);
					} else if (value instanceof Integer) {
						editor.putInt(key, (Integer) value);
					} else if (value instanceof Long) {
						editor.putLong(key, (Long) value);
					} else if (value instanceof Float) {
						editor.putFloat(key, (Float) value);
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, (Boolean) value);
					}
				}

				editor.commit();
			}
		}
	}

	private void copyExternalToPrefs(FilePreferences source, SharedPreferences target) {
		if (source != null && target != null) {
			SharedPreferences.Editor editor = target.edit();
			if (editor != null) {
				editor.clear();
				Map<String, ?> all = source.getAll();
				Iterator<? extends Entry<String, ?>> iterator = all.entrySet().iterator();

				while (iterator.hasNext()) {
					Entry<String, ?> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					if (value instanceof String) {
						editor.putString(key, (String) value);
					} else if (value instanceof Integer) {
						editor.putInt(key, (Integer) value);
					} else if (value instanceof Long) {
						editor.putLong(key, (Long) value);
					} else if (value instanceof Float) {
						editor.putFloat(key, (Float) value);
					} else if (value instanceof Boolean) {
						editor.putBoolean(key, (Boolean) value);
					}
				}

				editor.commit();
			}
		}
	}

	/**
	 * Returns false when no external copy is open. Otherwise it returns checkFile's result, and
	 * when that result is false it commits the pending edits at once.
	 */
	private boolean syncExternal() {
		if (this.externalCache != null) {
			boolean valid = this.externalCache.checkFile();
			if (!valid) {
				this.commit();
			}

			return valid;
		} else {
			return false;
		}
	}

	/**
	 * Creates each editor once and reuses it across commits. Because syncExternal runs here,
	 * earlier staged edits may be committed before the caller stages its new one.
	 */
	private void prepareEditors() {
		if (this.prefsEditor == null && this.prefs != null) {
			this.prefsEditor = this.prefs.edit();
		}

		if (this.externalWritable && this.externalEditor == null) {
			if (this.externalCache != null) {
				this.externalEditor = this.externalCache.edit();
			}
		}

		this.syncExternal();
	}

	/**
	 * Rejects empty keys and "t", because commit writes "t" itself as the timestamp.
	 */
	public void putString(String key, String value) {
		if (!StringUtils.isEmpty(key) && !key.equals("t")) {
			this.prepareEditors();
			if (this.prefsEditor != null) {
				this.prefsEditor.putString(key, value);
			}

			if (this.externalEditor != null) {
				this.externalEditor.putString(key, value);
			}

		}
	}

	public void remove(String key) {
		if (!StringUtils.isEmpty(key) && !key.equals("t")) {
			this.prepareEditors();
			if (this.prefsEditor != null) {
				this.prefsEditor.remove(key);
			}

			if (this.externalEditor != null) {
				this.externalEditor.remove(key);
			}

		}
	}

	/**
	 * Commits local edits, adding a fresh "t" in the default mode, and reloads the local
	 * SharedPreferences. It then handles the external side according to the current storage state.
	 * Returns false if any editor commit fails; a missing editor counts as success.
	 */
	public boolean commit() {
		boolean success = true;
		long now = System.currentTimeMillis();
		if (this.prefsEditor != null) {
			if (!this.useSecondTimestamp && this.prefs != null) {
				this.prefsEditor.putLong("t", now);
			}

			if (!this.prefsEditor.commit()) {
				success = false;
			}
		}

		if (this.prefs != null && this.mContext != null) {
			this.prefs = this.mContext.getSharedPreferences(this.spName, Context.MODE_PRIVATE);
		}

		String state = null;

		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!StringUtils.isEmpty(state)) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// If the volume was mounted after construction, the external copy is opened now.
				// It is filled by a whole copy (local to external, or the reverse in
				// second-timestamp mode) instead of committing staged external edits. A fresh
				// external editor is kept for later writes.
				if (this.externalCache == null) {
					PreferencesDirectory store = this.openExternalStore(this.externalDir);
					if (store != null) {
						this.externalCache = store.getPreferences(this.spName, 0);
						if (!this.useSecondTimestamp) {
							this.copyPrefsToExternal(this.prefs, this.externalCache);
						} else {
							this.copyExternalToPrefs(this.externalCache, this.prefs);
						}

						this.externalEditor = this.externalCache.edit();
					}
				} else if (this.externalEditor != null) {
					if (!this.externalEditor.commit()) {
						success = false;
					}
				}
			}

			// && binds tighter than ||, so a mounted volume always reloads the external copy, and
			// a read-only one reloads only when a copy was opened.
			if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && this.externalCache != null) {
				try {
					if (this.externalStore != null) {
						this.externalCache = this.externalStore.getPreferences(this.spName, 0);
					}
				} catch (Exception e) {
				}
			}
		}

		return success;
	}

	/**
	 * An empty local value counts as missing, so the external value is tried next. Returns "" when
	 * neither copy has the key.
	 */
	public String getString(String key) {
		this.syncExternal();
		String result;
		if (this.prefs != null) {
			String local = this.prefs.getString(key, "");
			if (!StringUtils.isEmpty(local)) {
				return local;
			}
		}

		if (this.externalCache != null) {
			result = this.externalCache.getString(key, "");
		} else {
			result = "";
		}

		return result;
	}
}
