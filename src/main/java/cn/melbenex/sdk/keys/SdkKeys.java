/*
 * Constant keys and identifiers shared across the SDK: "sdk."-prefixed keys for timestamp, run id,
 * network, location and account fields, unprefixed server and role keys, business source ids,
 * event names and the statistics database file name. The account keys here are distinct from the
 * unprefixed JSON keys used inside AccountInfo.
 */
package cn.melbenex.sdk.keys;

/**
 * SDK要用到的常量key
 */
public class SdkKeys {
  public static final String KEY_TIMESTAMP = "sdk.ts";
  public static final String KEY_RUN_ID = "sdk.runid";
  public static final String KEY_NETWORK = "sdk.network";
  public static final String KEY_IP_ADDR = "sdk.ipAddr";

  public static final String KEY_LONGITUDE = "sdk.longitude";
  public static final String KEY_LATITUDE = "sdk.latitude";

  public static final String KEY_SI = "sdk.si";
  public static final String KEY_ACCOUNT_ID = "sdk.accountId";
  public static final String KEY_CREATOR = "sdk.creator";
  public static final String KEY_USER_TYPE = "sdk.userType";
  public static final String KEY_UCID = "sdk.ucid";

  public static final String KEY_SERVER_ID = "serverId";
  public static final String KEY_SERVER_NAME = "serverName";
  public static final String KEY_ROLE_ID = "roleId";
  public static final String KEY_ROLE_NAME = "roleName";
  public static final String KEY_ROLE_LEVEL = "roleLevel";

  public static final String KEY_APPS = "apps";

  /**
   * AccountInfo.init compares InitParam.bizSrc with this value, and only this source lets the
   * param's own si be used instead of the stored one.
   */
  public static final String BIZ_DSSDK = "dssdk";
  public static final String BIZ_JFSDK = "jfsdk";
  public static final String BIZ_HSSDK = "hssdk";

  public static final String EVENT_COMMIT = "commit_event";
  public static final String KEY_EVENT = "event";

  public static final String DB_NAME = "agalog_stat.db";
}
