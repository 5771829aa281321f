/*
 * Keeps account fields in process-wide static strings that init fills from an InitParam, and each
 * new AccountInfo copies the current static values into its own JSON fields. The instance setters
 * change only that object's JSON, never the statics, so getAccountId and the other getters keep
 * returning what init set. Objects built before init carry empty strings.
 */
package cn.melbenex.sdk.device;

import android.content.Context;
import android.text.TextUtils;

import cn.melbenex.sdk.export.InitParam;
import cn.melbenex.sdk.keys.SdkKeys;
import cn.melbenex.sdk.utils.pref.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息
 */
public class AccountInfo extends JSONObject {
	/** 用户类型的键值 */
	public final static String KEY_USER_TYPE = "userType";
	/** 创建者的键值 */
	public final static String KEY_CREATOR = "creator";
	/** 账号ID的键值 */
	public final static String KEY_ACCOUNT_ID = "accountId";
	public final static String KEY_UCID = "ucid";
	/**
	 * Starts as an empty string and is replaced only by init or setSi.
	 */
	private static String sSi = "";

	public static String getSi() {
		return sSi;
	}

	public static void setSi(String si) {
		sSi = si;
	}

	private static String sUserType = "";
	private static String sCreator = "";
	private static String sAccountId = "";
	private static String sUcId = "";

	/**
	 * Copies the static values at construction time, so a later init does not update objects that
	 * already exist.
	 */
	public AccountInfo() {
		super();
		try {
			put(KEY_USER_TYPE, getUserType());
			put(KEY_CREATOR, getCreator());
			put(KEY_ACCOUNT_ID, getAccountId());
			put(KEY_UCID, getUcId());
		} catch (JSONException ignored) {
		}
	}

	public static String getUserType() {
		return sUserType;
	}

	public static String getCreator() {
		return sCreator;
	}

	public static String getAccountId() {
		return sAccountId;
	}

	public static String getUcId() {
		return sUcId;
	}

	/**
	 * 设置账号ID
	 */
	public void setAccountId(String accountId) {
		try {
			if (has(KEY_ACCOUNT_ID))
				remove(KEY_ACCOUNT_ID);
			// Only this object's JSON changes; the static getAccountId value stays as init left
			// it.
			put(KEY_ACCOUNT_ID, accountId);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * 设置账号创建者
	 */
	public void setCreator(String creator) {
		try {
			if (has(KEY_CREATOR))
				remove(KEY_CREATOR);
			put(KEY_CREATOR, creator);
		} catch (JSONException ignored) {
		}
	}

	public void setUcId(String ucId) {
		try {
			if (has(KEY_UCID))
				remove(KEY_UCID);
			put(KEY_UCID, ucId);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * 设置账号类型
	 */
	public void setUserType(String accountType) {
		try {
			if (has(KEY_USER_TYPE))
				remove(KEY_USER_TYPE);
			put(KEY_USER_TYPE, accountType);
		} catch (JSONException ignored) {
		}
	}

	/**
	 * A null InitParam is logged and leaves every static unchanged. Empty fields in the param also
	 * leave the previous static values, so a later init cannot clear a field back to "".
	 */
	public static void init(Context context, InitParam initParam) {
		if (initParam == null) {
			DeviceLog.log("AccountInfo", "InitParam is null");
			return;
		}
		// si
		if (SdkKeys.BIZ_DSSDK.equals(initParam.bizSrc)) {
			if (TextUtils.isEmpty(initParam.si)) {
				String si = Prefs.store.getString("cn.melbenex.xdatasdk.pref.si", null);
				if (TextUtils.isEmpty(si)) {
					// 不存在si
					AccountInfo.sSi = "";
				} else {
					AccountInfo.sSi = si;
				}
			} else {
				AccountInfo.sSi = initParam.si;
			}
		} else {
			String si = Prefs.store.getString("cn.melbenex.xdatasdk.pref.si", null);
			if (TextUtils.isEmpty(si)) {
				// 不存在si
				AccountInfo.sSi = "";
			} else {
				AccountInfo.sSi = si;
			}
		}
		if (!TextUtils.isEmpty(initParam.userType)) {
			AccountInfo.sUserType = initParam.userType;
		}
		if (!TextUtils.isEmpty(initParam.ucId)) {
			AccountInfo.sUcId = initParam.ucId;
		}
		if (!TextUtils.isEmpty(initParam.creator)) {
			AccountInfo.sCreator = initParam.creator;
		}
		if (!TextUtils.isEmpty(initParam.accountId)) {
			AccountInfo.sAccountId = initParam.accountId;
		}
	}

}
