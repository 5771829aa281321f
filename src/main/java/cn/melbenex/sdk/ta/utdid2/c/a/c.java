package cn.melbenex.sdk.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import cn.melbenex.sdk.ta.utdid2.b.a.i;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Keeps a private SharedPreferences (a) mirrored with a second store a_4 under sdSubDir on
 * external storage; at construction the two are reconciled by timestamp, and later edits go to
 * both.
 */
public class c {
    private String e = "";
    private String f = "";
    private boolean g = false;
    private boolean h = false;
    private boolean i_2 = false;
    private SharedPreferences a = null;
    private b a_4 = null;
    private SharedPreferences.Editor a_5 = null;
    private b.a a_6 = null;
    private Context mContext = null;
    private d a_7 = null;
    private boolean j = false;

    public c(Context context, String sdSubDir, String prefName, boolean syncOnRead, boolean bool_useSecondTimestamp) {
        this.g = syncOnRead;
        this.j = bool_useSecondTimestamp;
        this.e = prefName;
        this.f = sdSubDir;
        this.mContext = context;

        long localTimestamp = 0L;
        if (context != null) {
            this.a = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            localTimestamp = this.a.getLong("t", 0L);
        }

        String s = null;
        try {
            s = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // h means external storage is readable (mounted or mounted_ro), and i_2 that it is
        // writable (mounted only); any other or unknown state disables both.
        if (i.a(s)) {
            this.i_2 = false;
            this.h = false;
        } else if (s.equals("mounted")) {
            this.i_2 = true;
            this.h = true;
        } else if (s.equals("mounted_ro")) {
            this.h = true;
            this.i_2 = false;
        } else {
            this.i_2 = false;
            this.h = false;
        }

        long sdcardTimestamp = 0L;

        // Without a context the local prefs stay null; with no readable storage or when i.a
        // rejects sdSubDir, only the local side is used.
        if ((this.h || this.i_2) && context != null
                && !i.a(sdSubDir)) {
            this.a_7 = a(sdSubDir);
            if (this.a_7 != null) {
                // Any failure here leaves both sides as loaded, unreconciled.
                try {
                    this.a_4 = this.a_7.a(prefName,
                            Context.MODE_PRIVATE);
                    sdcardTimestamp = this.a_4.getLong("t", 0L);

                    // With j unset, "t" is the last commit time and the newer side overwrites the
                    // older; each copy is followed by re-fetching the target so its view holds the
                    // copied values.
                    if (!this.j) {

                        if (localTimestamp > sdcardTimestamp) {
                            a(this.a, this.a_4);
                            this.a_4 = this.a_7.a(prefName,
                                    Context.MODE_PRIVATE);
                        } else if (localTimestamp < sdcardTimestamp) {
                            a(this.a_4, this.a);
                            this.a = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == sdcardTimestamp) {
                            //两个Prefs的时间戳一样的话，优先使用私有目录的
                            a(this.a, this.a_4);
                            this.a_4 = this.a_7.a(prefName, Context.MODE_PRIVATE);
                        }
                    } else {
                        //采用第二时间戳
                        localTimestamp = this.a.getLong("t2", 0L);
                        sdcardTimestamp = this.a_4.getLong("t2", 0L);

                        if (localTimestamp < sdcardTimestamp
                                && localTimestamp > 0) {

                            a(this.a, this.a_4);
                            this.a_4 = this.a_7
                                    .a(prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp > sdcardTimestamp
                                && sdcardTimestamp > 0) {

                            a(this.a_4, this.a);
                            this.a = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == 0 && sdcardTimestamp > 0) {

                            a(this.a_4, this.a);
                            this.a = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (sdcardTimestamp == 0 && localTimestamp > 0) {

                            a(this.a, this.a_4);
                            this.a_4 = this.a_7
                                    .a(prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == sdcardTimestamp) {

                            //两个Prefs的时间戳一样的话，优先使用私有目录的
                            a(this.a, this.a_4);
                            this.a_4 = this.a_7
                                    .a(prefName, Context.MODE_PRIVATE);

                        }

                    }

                } catch (Exception e) {
                }

            }
        }

        // When j is set, both variables hold "t2" values here. Equal nonzero stamps mean the sides
        // already agree, and no "t2" is written.
        boolean forceFlash = false;
        if (localTimestamp == sdcardTimestamp) {
            if ((localTimestamp == 0 && sdcardTimestamp == 0)) {
                //跳过
            } else {
                forceFlash = true;
            }
        }

        if (!forceFlash) {
            long timestamp = System.currentTimeMillis();

            // Without j, "t2" is restamped with the current time on every construction; with j,
            // only when neither side had one, so it keeps the first-seen time.
            if (!this.j
                    || (this.j && localTimestamp == 0 && sdcardTimestamp == 0)) {

                if (this.a != null) {
                    Editor prefsE = a.edit();
                    prefsE.putLong("t2", timestamp);
                    prefsE.commit();
                }

                try {
                    if (this.a_4 != null) {
                        b.a editor = this.a_4.a();
                        editor.a("t2", timestamp);
                        editor.commit();
                    }

                } catch (Exception e) {
                }

            }
        }


    }

    /**
     * Also caches the opened store in a_7, which commit reuses.
     */
    private d a(String sdSubDir) {
        File file = a_4(sdSubDir);
        if (file != null) {
            this.a_7 = new d(file.getAbsolutePath());
            return this.a_7;
        }
        return null;
    }

    /**
     * Returns the path even if mkdirs fails; returns null only when there is no external
     * directory.
     */
    private File a_4(String sdSubDir) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        File dir = null;
        if (sdcardDir != null) {
            dir = new File(String.format("%s%s%s", sdcardDir.getAbsolutePath(),
                    File.separator, sdSubDir));
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
        }
        return dir;
    }

    /**
     * Copies src's String, int, long, float and boolean entries into target in one commit; other
     * value types are skipped.
     */
    private void a(SharedPreferences src, b target) {
        if (src == null || target == null) {
            return;
        }

        b.a edit = target.a();
        if (edit == null) {
            return;
        }
        edit.b();
        Map<String, ?> records = src.getAll();

        Set<? extends Entry<String, ?>> entrys = records.entrySet();

        String key = null;
        Object value = null;

        for (Entry<String, ?> p : entrys) {
            key = p.getKey();
            value = p.getValue();

            if (value instanceof String) {
                edit.a(key, (String) value);
            } else if (value instanceof Integer) {
                edit.a(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                edit.a(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                edit.a(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                edit.a(key, ((Boolean) value).booleanValue());
            }
        }

        edit.commit();

    }

    /**
     * Clears target first, so afterwards it holds only src's String, int, long, float and boolean
     * entries; string sets from getAll are dropped.
     */
    private void a(b src, SharedPreferences target) {
        if (src == null || target == null) {
            return;
        }

        Editor edit = target.edit();
        if (edit == null) {
            return;
        }
        edit.clear();
        Map<String, ?> records = src.getAll();

        Set<? extends Entry<String, ?>> entrys = records.entrySet();

        String key = null;
        Object value = null;

        for (Entry<String, ?> p : entrys) {
            key = p.getKey();
            value = p.getValue();

            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                edit.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                edit.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, ((Boolean) value).booleanValue());
            }
        }

        edit.commit();

    }

    /**
     * When a_4.a_4() returns false, pending edits are committed before returning false.
     */
    private boolean b() {
        if (this.a_4 != null) {
            boolean isNewVersion = this.a_4.a_4();
            if (!isNewVersion) {
                commit();
                return false;
            }
            return isNewVersion;
        }
        return false;
    }

    /**
     * Editors are opened lazily and reused across calls; the external one is opened only if
     * storage was writable at construction.
     */
    private void c() {
        if (this.a_5 == null && this.a != null) {
            this.a_5 = this.a.edit();
        }

        if (this.i_2 && this.a_6 == null && this.a_4 != null) {
            this.a_6 = this.a_4.a();

        }

        b();
    }

    public void putString(String key, String value) {
        // "t" is reserved for the commit stamp, so callers can neither set nor remove it.
        if (i.a(key) || key.equals("t"))
            return;

        c();
        if (this.a_5 != null) {
            this.a_5.putString(key, value);
        }

        if (this.a_6 != null) {
            this.a_6.a(key, value);
        }
    }

    public void remove(String key) {
        if (i.a(key) || key.equals("t"))
            return;

        c();

        if (this.a_5 != null) {
            this.a_5.remove(key);
        }

        if (this.a_6 != null) {
            this.a_6.a(key);
        }
    }

    public boolean commit() {
        // Returns false if either store fails to commit.
        boolean result = true;
        long timestamp = System.currentTimeMillis();
        if (this.a_5 != null) {
            // Only without j does a commit restamp "t"; with j, the stamps set at construction
            // stand.
            if (!j && this.a != null) {
                this.a_5.putLong("t", timestamp);
            }
            if (!this.a_5.commit()) {
                result = false;
            }
        }

        if (this.a != null && this.mContext != null) {
            // Re-fetched so later reads see the committed values.
            this.a = this.mContext.getSharedPreferences(this.e,
                    Context.MODE_PRIVATE);
        }

        String s = null;
        try {
            s = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!i.a(s)) {
            // If external storage was mounted after construction, the store is opened now and
            // seeded from the local side without j, or copied into the local side with j.
            if (s.equals("mounted") && this.a_4 == null) {
                d sdStore = a(this.f);
                if (sdStore != null) {

                    a_4 = sdStore.a(this.e, Context.MODE_PRIVATE);
                    if (!j) {
                        a(this.a, this.a_4);
                    } else {
                        a(this.a_4, this.a);
                    }
                    this.a_6 = this.a_4.a();
                }

            } else if (s.equals("mounted") && this.a_6 != null) {
                if (!this.a_6.commit()) {
                    result = false;
                }
            }

            // The store is re-fetched so getString sees the latest external contents; on read-only
            // storage this happens only when the store was already open.
            if (s.equals("mounted") || (s.equals("mounted_ro") && this.a_4 != null)) {
                try {
                    if (a_7 != null) {
                        this.a_4 = this.a_7.a(this.e,
                                Context.MODE_PRIVATE);
                    }

                } catch (Exception e) {
                }
            }

        }

        return result;
    }

    /**
     * The local value comes first; a_4 is read only when i.a rejects it or no local prefs exist,
     * and a key found in neither gives "".
     */
    public String getString(String key) {
        b();

        String result = "";

        if (a != null) {
            result = this.a.getString(key, "");
            if (!i.a(result)) {
                return result;
            }
        }

        if (this.a_4 != null) {
            result = this.a_4.getString(key, "");
        }

        return result;
    }
}
