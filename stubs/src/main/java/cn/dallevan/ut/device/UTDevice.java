package cn.dallevan.ut.device;

import android.content.Context;
import android.util.Base64;

import cn.dallevan.ta.utdid2.common.utils.StringUtils;
import cn.dallevan.ta.utdid2.storage.DualPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the device-id library's UTDevice (the library is outside code, not part of this
 * build; its storage fragments are in cn.dallevan.ta.utdid2). Device id (utdid): a random id made
 * once and kept in DualPreferences, i.e. in the app's preferences and, when external storage is
 * mounted, in a file there as well, so it outlives a reinstall.
 */
public class UTDevice {
	private static final String DIR = "dallevan/.utdid";
	private static final String PREFS_NAME = "dallevan_utdid";
	private static final String KEY_UTDID = "utdid";

	private static String utdid;

	public static synchronized String getUtdid(Context context) {
		if (utdid == null) {
			// second timestamp mode: of two differing copies the one written first wins
			DualPreferences prefs = new DualPreferences(context, DIR, PREFS_NAME, false, true);
			String id = prefs.getString(KEY_UTDID);
			if (StringUtils.isEmpty(id)) {
				id = newId();
				prefs.putString(KEY_UTDID, id);
				prefs.commit();
			}
			utdid = id;
		}
		return utdid;
	}

	// 18 random bytes, 24 characters of Base64
	private static String newId() {
		byte[] bytes = new byte[18];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
