package cn.melbenex.sdk.ta.utdid2.c.a;

import cn.dallevan.ta.utdid2.storage.FilePreferences;

import java.io.File;

/**
 * FilePreferences under the short names c calls: a() = edit, a_4() = checkFile; its editor b.a
 * has a(key, value) = put..., a(key) = remove, b() = clear.
 */
public class b extends FilePreferences {

    public b(File file) {
        super(file);
    }

    public a a() {
        return new a(this);
    }

    public boolean a_4() {
        return checkFile();
    }

    public static class a extends FilePreferences.Editor {

        a(b prefs) {
            super(prefs);
        }

        public a a(String key, String value) {
            putString(key, value);
            return this;
        }

        public a a(String key, int value) {
            putInt(key, value);
            return this;
        }

        public a a(String key, long value) {
            putLong(key, value);
            return this;
        }

        public a a(String key, float value) {
            putFloat(key, value);
            return this;
        }

        public a a(String key, boolean value) {
            putBoolean(key, value);
            return this;
        }

        public a a(String key) {
            remove(key);
            return this;
        }

        public a b() {
            clear();
            return this;
        }
    }
}
