/*
 * Extracts one query parameter from a URL and parses its value as a '|'-separated list of
 * key:value pairs, returning them as a map or null when nothing usable is found.
 */
package cn.dallevan.device;

import android.net.Uri;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UrlParser {
    /**
     * The orientation key and its allowed values; parseParams itself treats them like any other
     * entry.
     */
    public static final String ORIENTATION_KEY = "O";
    public static final String ORIENTATION_LANDSCAPE = "landscape";
    public static final String ORIENTATION_PORTRAIT = "portrait";
    public static final String ORIENTATION_ALL = "all";

    public static Map<String, String> parseParams(String urlStrInput, String key) {
        HashMap<String, String> map = null;
        try {

            Uri uri = Uri.parse(urlStrInput);
            String targetStr = uri.getQueryParameter(key);
            // A missing or empty parameter returns null rather than an empty map.
            if(StringUtil.isEmpty(targetStr)){
                return null;
            }
            LogHelper.d("Decode:\n" + targetStr);
            String[] params = targetStr.split("\\|");
            map = new HashMap<String, String>();

            for (int i = 0; i < params.length; i++) {
                LogHelper.d(params[i]);
                // Only items that split into exactly two parts are kept: "O:landscape" is stored,
                // while "a:b:c" or "flag" is dropped, and a repeated key keeps its last value.
                String[] paramStr = params[i].split(":");
                if (paramStr.length == 2) {
                    map.put(paramStr[0], paramStr[1]);
                }
            }
            // A value with no valid pairs, or any exception during parsing, also yields null.
            if(map.size()==0){
                map = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
}
