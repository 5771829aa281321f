/*
 * Reconciliation happens once, in the constructor. The external storage state sets sdReadable and
 * sdWritable, a FilePreferences store is opened under the external root, and whichever side wins
 * the timestamp comparison is copied wholesale over the other, after which "t2" may be stamped.
 * putString and remove stage changes in lazily created editors for both sides, and the changes
 * land only on commit. commit restamps "t" outside "t2" mode, re-reads both stores and can attach
 * an external store that was mounted later. getString, like the staging calls, first runs syncSd,
 * which may itself trigger a commit.
 */
package cn.melbenex.sdk.ta.utdid2.c.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import cn.dallevan.ta.utdid2.common.utils.StringUtils;
import cn.dallevan.ta.utdid2.storage.FilePreferences;
import cn.dallevan.ta.utdid2.storage.PreferencesDirectory;

import java.io.File;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Keeps a private SharedPreferences (prefs) mirrored with a second store sdPrefs under sdSubDir on
 * external storage; at construction the two are reconciled by timestamp, and later edits go to
 * both.
 */
public class DualPreferences {
    private String prefName = "";
    private String sdSubDir = "";
    private boolean keepOld = false;
    /**
     * sdWritable decides whether prepareEditors creates the external editor; with read-only
     * storage, edits go to the local side only.
     */
    private boolean sdReadable = false;
    private boolean sdWritable = false;
    private SharedPreferences prefs = null;
    private FilePreferences sdPrefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private FilePreferences.Editor sdEditor = null;
    private Context mContext = null;
    private PreferencesDirectory sdStore = null;
    /**
     * Selects which stamp drives reconciliation at construction, "t" or "t2", and whether commit
     * restamps "t".
     */
    private boolean useSecondTimestamp = false;

    public DualPreferences(Context context, String sdSubDir, String prefName, boolean keepOld, boolean useSecondTimestamp) {
        this.keepOld = keepOld;
        this.useSecondTimestamp = useSecondTimestamp;
        this.prefName = prefName;
        this.sdSubDir = sdSubDir;
        this.mContext = context;

        // Stays 0 without a context, the same value as a store that was never committed.
        long localTimestamp = 0L;
        if (context != null) {
            this.prefs = context.getSharedPreferences(prefName,
                    Context.MODE_PRIVATE);
            localTimestamp = this.prefs.getLong("t", 0L);
        }

        String s = null;
        try {
            s = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // sdReadable means external storage is readable (mounted or mounted_ro), and sdWritable that it is
        // writable (mounted only); any other or unknown state disables both.
        if (StringUtils.isEmpty(s)) {
            this.sdWritable = false;
            this.sdReadable = false;
        } else if (s.equals("mounted")) {
            this.sdWritable = true;
            this.sdReadable = true;
        } else if (s.equals("mounted_ro")) {
            this.sdReadable = true;
            this.sdWritable = false;
        } else {
            this.sdWritable = false;
            this.sdReadable = false;
        }

        long sdcardTimestamp = 0L;

        // Without a context the local prefs stay null; with no readable storage or when isEmpty
        // rejects sdSubDir, only the local side is used.
        if ((this.sdReadable || this.sdWritable) && context != null
                && !StringUtils.isEmpty(sdSubDir)) {
            // openSdStore gives null when the external storage directory is unavailable, and then
            // only the local side is used.
            this.sdStore = openSdStore(sdSubDir);
            if (this.sdStore != null) {
                try {
                    this.sdPrefs = this.sdStore.getPreferences(prefName,
                            Context.MODE_PRIVATE);
                    sdcardTimestamp = this.sdPrefs.getLong("t", 0L);

                    // Outside "t2" mode, "t" is the last commit time and the newer side overwrites the
                    // older; each copy is followed by re-fetching the target so its view holds the
                    // copied values.
                    if (!this.useSecondTimestamp) {

                        // Example: local t=1000 and external t=900 copies local over external; the
                        // copy clears the target first, so keys present only on the external side
                        // are lost.
                        if (localTimestamp > sdcardTimestamp) {
                            copyPrefsToSd(this.prefs, this.sdPrefs);
                            this.sdPrefs = this.sdStore.getPreferences(prefName,
                                    Context.MODE_PRIVATE);
                        } else if (localTimestamp < sdcardTimestamp) {
                            copySdToPrefs(this.sdPrefs, this.prefs);
                            this.prefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == sdcardTimestamp) {
                            //两个Prefs的时间戳一样的话，优先使用私有目录的
                            copyPrefsToSd(this.prefs, this.sdPrefs);
                            this.sdPrefs = this.sdStore.getPreferences(prefName, Context.MODE_PRIVATE);
                        }
                    } else {
                        //采用第二时间戳
                        localTimestamp = this.prefs.getLong("t2", 0L);
                        sdcardTimestamp = this.sdPrefs.getLong("t2", 0L);

                        // Here the earlier nonzero stamp wins: local t2=500 against external
                        // t2=800 copies local to external, while 800 against 500 copies external
                        // to local. A zero stamp counts as never stamped, so the stamped side
                        // wins.
                        if (localTimestamp < sdcardTimestamp
                                && localTimestamp > 0) {

                            copyPrefsToSd(this.prefs, this.sdPrefs);
                            this.sdPrefs = this.sdStore
                                    .getPreferences(prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp > sdcardTimestamp
                                && sdcardTimestamp > 0) {

                            copySdToPrefs(this.sdPrefs, this.prefs);
                            this.prefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == 0 && sdcardTimestamp > 0) {

                            copySdToPrefs(this.sdPrefs, this.prefs);
                            this.prefs = context.getSharedPreferences(
                                    prefName, Context.MODE_PRIVATE);
                        } else if (sdcardTimestamp == 0 && localTimestamp > 0) {

                            copyPrefsToSd(this.prefs, this.sdPrefs);
                            this.sdPrefs = this.sdStore
                                    .getPreferences(prefName, Context.MODE_PRIVATE);
                        } else if (localTimestamp == sdcardTimestamp) {

                            //两个Prefs的时间戳一样的话，优先使用私有目录的
                            copyPrefsToSd(this.prefs, this.sdPrefs);
                            this.sdPrefs = this.sdStore
                                    .getPreferences(prefName, Context.MODE_PRIVATE);

                        }

                    }

                } catch (Exception e) {
                }

            }
        }

        // In "t2" mode, both variables hold "t2" values here. Equal nonzero stamps mean the sides
        // already agree, and no "t2" is written.
        boolean forceFlash = false;
        // Outside "t2" mode these variables hold the "t" values, so equal nonzero "t" stamps also
        // skip the write below.
        if (localTimestamp == sdcardTimestamp) {
            if ((localTimestamp == 0 && sdcardTimestamp == 0)) {
                //跳过
            } else {
                forceFlash = true;
            }
        }

        if (!forceFlash) {
            long timestamp = System.currentTimeMillis();

            // Outside "t2" mode, "t2" is restamped with the current time on every construction; in it,
            // only when neither side had one, so it keeps the first-seen time.
            if (!this.useSecondTimestamp
                    || (this.useSecondTimestamp && localTimestamp == 0 && sdcardTimestamp == 0)) {

                // Each side is stamped only if it was opened; errors on the external write are
                // swallowed.
                if (this.prefs != null) {
                    Editor prefsE = prefs.edit();
                    prefsE.putLong("t2", timestamp);
                    prefsE.commit();
                }

                try {
                    if (this.sdPrefs != null) {
                        FilePreferences.Editor editor = this.sdPrefs.edit();
                        editor.putLong("t2", timestamp);
                        editor.commit();
                    }

                } catch (Exception e) {
                }

            }
        }


    }

    /**
     * Also caches the opened store in sdStore, which commit reuses.
     */
    private PreferencesDirectory openSdStore(String sdSubDir) {
        File file = getSdDir(sdSubDir);
        if (file != null) {
            this.sdStore = new PreferencesDirectory(file.getAbsolutePath());
            return this.sdStore;
        }
        return null;
    }

    /**
     * Builds the external root, a separator and sdSubDir, and calls mkdirs when the directory is
     * missing; the mkdirs result is not checked, so the returned directory may not exist. Returns
     * null only when the external root is null.
     */
    private File getSdDir(String sdSubDir) {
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
     * Makes target an exact copy of src: it is cleared first, then String, Integer, Long, Float
     * and Boolean values are copied, and any other type, such as a string set, is dropped. The "t"
     * and "t2" Long stamps travel with the data.
     */
    private void copyPrefsToSd(SharedPreferences src, FilePreferences target) {
        if (src == null || target == null) {
            return;
        }

        FilePreferences.Editor edit = target.edit();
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
     * Mirror of copyPrefsToSd in the other direction, with the same clearing step and the same
     * supported value types.
     */
    private void copySdToPrefs(FilePreferences src, SharedPreferences target) {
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
     * When sdPrefs.checkFile() returns false, pending edits are committed before returning false.
     */
    private boolean syncSd() {
        if (this.sdPrefs != null) {
            boolean isNewVersion = this.sdPrefs.checkFile();
            if (!isNewVersion) {
                // Because commit writes any pending edits, a getString or staging call that
                // reaches this point can commit earlier uncommitted changes.
                commit();
                return false;
            }
            return isNewVersion;
        }
        return false;
    }

    /**
     * Editors are created once and kept across commits, so later puts reuse the same editor
     * objects; the external editor is created only if storage was writable at construction.
     */
    private void prepareEditors() {
        if (this.prefsEditor == null && this.prefs != null) {
            this.prefsEditor = this.prefs.edit();
        }

        if (this.sdWritable && this.sdEditor == null && this.sdPrefs != null) {
            this.sdEditor = this.sdPrefs.edit();

        }

        syncSd();
    }

    public void putString(String key, String value) {
        // "t" is reserved for the commit stamp and empty keys are ignored; the value is staged in
        // both editors and stays pending until commit.
        if (StringUtils.isEmpty(key) || key.equals("t"))
            return;

        prepareEditors();
        if (this.prefsEditor != null) {
            this.prefsEditor.putString(key, value);
        }

        if (this.sdEditor != null) {
            this.sdEditor.putString(key, value);
        }
    }

    public void remove(String key) {
        if (StringUtils.isEmpty(key) || key.equals("t"))
            return;

        prepareEditors();

        if (this.prefsEditor != null) {
            this.prefsEditor.remove(key);
        }

        if (this.sdEditor != null) {
            this.sdEditor.remove(key);
        }
    }

    /**
     * Returns false if either editor's commit fails, and true when there was nothing to commit.
     */
    public boolean commit() {
        boolean result = true;
        long timestamp = System.currentTimeMillis();
        if (this.prefsEditor != null) {
            // Only outside "t2" mode does a commit restamp "t"; in it, the stamps set at construction
            // stand.
            if (!useSecondTimestamp && this.prefs != null) {
                this.prefsEditor.putLong("t", timestamp);
            }
            if (!this.prefsEditor.commit()) {
                result = false;
            }
        }

        // Local prefs are fetched again so later reads see the committed state.
        if (this.prefs != null && this.mContext != null) {
            this.prefs = this.mContext.getSharedPreferences(this.prefName,
                    Context.MODE_PRIVATE);
        }

        String s = null;
        try {
            s = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtils.isEmpty(s)) {
            // If external storage was mounted after construction, the store is opened now and
            // seeded from the local side outside "t2" mode, or copied into the local side in it.
            if (s.equals("mounted") && this.sdPrefs == null) {
                PreferencesDirectory store = openSdStore(this.sdSubDir);
                if (store != null) {

                    sdPrefs = store.getPreferences(this.prefName, Context.MODE_PRIVATE);
                    if (!useSecondTimestamp) {
                        copyPrefsToSd(this.prefs, this.sdPrefs);
                    } else {
                        copySdToPrefs(this.sdPrefs, this.prefs);
                    }
                    // The external editor is created here without the sdWritable check that
                    // prepareEditors applies.
                    this.sdEditor = this.sdPrefs.edit();
                }

            } else if (s.equals("mounted") && this.sdEditor != null) {
                // Staged external edits are written only while storage is "mounted"; with
                // mounted_ro they remain pending in sdEditor.
                if (!this.sdEditor.commit()) {
                    result = false;
                }
            }

            // The external view is re-read from the cached sdStore so getString sees committed
            // values; failures are ignored.
            if (s.equals("mounted") || (s.equals("mounted_ro") && this.sdPrefs != null)) {
                try {
                    if (sdStore != null) {
                        this.sdPrefs = this.sdStore.getPreferences(this.prefName,
                                Context.MODE_PRIVATE);
                    }

                } catch (Exception e) {
                }
            }

        }

        return result;
    }

    /**
     * The local value comes first; sdPrefs is read only when isEmpty rejects it or no local prefs exist,
     * and a key found in neither gives "".
     */
    public String getString(String key) {
        syncSd();

        String result = "";

        if (prefs != null) {
            result = this.prefs.getString(key, "");
            // An empty local string counts as missing and falls through to the external copy.
            if (!StringUtils.isEmpty(result)) {
                return result;
            }
        }

        if (this.sdPrefs != null) {
            result = this.sdPrefs.getString(key, "");
        }

        return result;
    }
}
