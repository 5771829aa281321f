package cn.dallevan.ta.utdid2.storage;

import java.io.File;

/**
 * A directory of FilePreferences files, one file per preference set name.
 */
public class PreferencesDirectory {
	private final File dir;

	public PreferencesDirectory(String path) {
		this.dir = new File(path);
	}

	/**
	 * Each call loads the file anew, so it sees what was committed since. The mode is not used:
	 * the file lives where the directory is.
	 */
	public FilePreferences getPreferences(String name, int mode) {
		return new FilePreferences(fileOf(name));
	}

	protected File fileOf(String name) {
		return new File(this.dir, name + ".prefs");
	}
}
