/*
 * Decides whether a URL belongs to an allowed host list, which JsBridge requires before
 * dispatching a page command. On first use, the singleton reads the urlWriteList entry of the
 * client config as JSON array text. If that entry is missing, empty or unparsable, it falls back
 * to two built-in hosts. It compiles one regex from the hosts, and checkUrl then classifies a URL
 * as invalid, matching, special or not listed.
 */
package cn.dallevan.ftimpl.h5;

import android.text.TextUtils;

import cn.dallevan.base.config.SystemConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.GsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class UrlSecurityChecker {

    public static final int RESULT_TRUSTED = 1;
    public static final int RESULT_NOT_WHITELISTED = 2;
    public static final int RESULT_SPECIAL = 3;
    public static final int RESULT_INVALID = 4;

    private static final String TAG = "UrlSecurityHelper";
    private static final String[] DEFAULT_WHITE_HOSTS = {"sdkgames.example", "gameportal.example"};
    private static UrlSecurityChecker instance;
    /**
     * This pattern is shared statically and stays null if compiling fails; matchesWhiteList then
     * matches nothing.
     */
    private static Pattern whitePattern = null;

    public static UrlSecurityChecker getInstance() {
        if (instance == null) {
            instance = new UrlSecurityChecker();
        }
        return instance;
    }

    private UrlSecurityChecker() {
        loadWhiteList();
    }

    private void loadWhiteList() {
        JSONArray whiteListArray = null;
        String whiteListJson = fetchWhiteListJson();
        // A missing or malformed value leaves the array null and the length 0, so updatePattern
        // receives null and uses the defaults.
        if (!TextUtils.isEmpty(whiteListJson)) {
            try {
                whiteListArray = new JSONArray(whiteListJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int whiteListLength = (whiteListArray != null ? whiteListArray.length() : 0);
        String[] whiteArr = null;

        if (whiteListLength > 0) {
            whiteArr = new String[whiteListLength];

            for (int i = 0; i < whiteListLength; i++) {
                whiteArr[i] = whiteListArray.optString(i);
            }
        }
        updatePattern(whiteArr);

    }

    public String getPatternString() {
        return whitePattern.toString();
    }

    /**
     * 判断域名/ip是否属于白名单
     *
     * @param url 待检查的url
     * @return 检查结果（RESULT_*）
     */
    public int checkUrl(String url) {

        int res;

        if (url == null || url.length() == 0) {
            res = RESULT_INVALID;

        } else if (matchesWhiteList(url)) {
            res = RESULT_TRUSTED;

        } else if (isSpecialUrl(url)) {
            res = RESULT_SPECIAL;

        } else {
            res = RESULT_NOT_WHITELISTED;
        }
        return res;
    }

    /**
     * @return true if url matches with whitelist
     */
    private boolean matchesWhiteList(String url) {
        if (url == null || whitePattern == null) return false;
        Matcher matcher = whitePattern.matcher(url);
        return matcher != null && matcher.find() && matcher.start() == 0;
    }

    private static boolean isSpecialUrl(String url) {
        return false;
    }

    private static void updatePattern(String[] whiteArr) {
        if (whiteArr == null || whiteArr.length == 0) {
            whiteArr = DEFAULT_WHITE_HOSTS;
        }

        StringBuilder sb;
        sb = new StringBuilder();
        // The pattern takes an optional scheme in four casings, then any number of labels made of
        // lowercase letters, digits, underscore or hyphen, then exactly one listed host.
        sb.append("(\\b((http|https|Http|Https):\\/{2})?([0-9a-z_-]+\\.)*(");

        for (String host : whiteArr) {
            // Dots are escaped so they match only a literal dot.
            String fixedHost = host.replace(".", "\\.");
            sb.append('(').append(fixedHost).append(')').append('|');
        }

        // This drops the trailing | left by the loop. The array is never empty here because of the
        // default fallback.
        sb.deleteCharAt(sb.length() - 1);
        // An optional port may follow, and then the host must end at /, ?, # or the end of the
        // string. This rejects H.other/ for a listed H.
        sb.append(")(:\\d+)?(?=[/?#]|$))");

        try {
            whitePattern = Pattern.compile(sb.toString());
            LogHelper.d(TAG, "white:" + sb.toString());

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d("updateWhiteRegexStr failed:" + e);
        }
    }

    private String fetchWhiteListJson() {
        String urlWhiteList = null;
        try {
            // The config is parsed again from its string form. Any exception yields null, which
            // leads to the default hosts.
            JsonObject systemCfgJsonObj = SystemConfig.getInstance().getClientConfig();
            if (systemCfgJsonObj != null) {
                systemCfgJsonObj = GsonUtil.toJsonObject(systemCfgJsonObj
                        .toString());
                if (systemCfgJsonObj != null) {
                    JsonElement element = systemCfgJsonObj.
                            get("urlWriteList");
                    if (element != null) {
                        urlWhiteList = element.getAsString();
                        LogHelper.d(TAG, "urlWhiteList:\n"+urlWhiteList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlWhiteList;
    }
}
