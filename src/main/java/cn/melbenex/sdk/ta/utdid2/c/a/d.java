package cn.melbenex.sdk.ta.utdid2.c.a;

import cn.dallevan.ta.utdid2.storage.PreferencesDirectory;

/**
 * PreferencesDirectory under the short name c calls: a = getPreferences.
 */
public class d extends PreferencesDirectory {

    public d(String path) {
        super(path);
    }

    public b a(String name, int mode) {
        return new b(fileOf(name));
    }
}
