/*
 * The constructor parses the page's command text once. Text starting with "[" after trimming is
 * read as an array, and other text as a single object. getRequests then hands out the parsed list.
 * A null command is read as empty text, which fails to parse and leaves no requests.
 */
package cn.dallevan.ftimpl.h5.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面通过 NativeApp.prompt(cmdJson) 传来的调用：一个请求或请求数组，每个请求形如
 * {"interface": "msg_user_info_get", "args": {...}, "callbackId": 1}。
 * JSON 无法解析时没有请求。
 */
public class H5Protocols {

    public static final String KEY_INTERFACE = "interface";
    public static final String KEY_ARGS = "args";
    public static final String KEY_CALLBACK_ID = "callbackId";

    private final List<JsCallRequest> requests = new ArrayList<JsCallRequest>();

    public H5Protocols(String cmdJson) {
        try {
            String text = cmdJson == null ? "" : cmdJson.trim();
            // Trimming first lets leading whitespace before "[" still select the array branch.
            if (text.startsWith("[")) {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    // Elements that are not objects are skipped, so [{"interface":"a"}, 5] yields
                    // one request.
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        requests.add(new JsCallRequest(item));
                    }
                }
            } else {
                requests.add(new JsCallRequest(new JSONObject(text)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // After a parse error the list is always empty, never partly filled.
            requests.clear();
        }
    }

    public List<JsCallRequest> getRequests() {
        // The field itself is returned, so callers that change the list change this object's
        // requests.
        return requests;
    }

    @Override
    public String toString() {
        return "H5Protocols" + requests;
    }

    /**
     * 一次调用：接口名、参数（缺省为空对象，不为 null）、回调 id（缺省 -1）
     */
    public static class JsCallRequest {
        private final String interfaceName;
        private final JSONObject args;
        private final int callbackId;

        JsCallRequest(JSONObject json) {
            // The interface name is null when the key is absent.
            interfaceName = json.optString(KEY_INTERFACE, null);
            JSONObject argsJson = json.optJSONObject(KEY_ARGS);
            args = argsJson != null ? argsJson : new JSONObject();
            // org.json converts a numeric string, so "3" gives 3, while a missing or non-numeric
            // id gives -1.
            callbackId = json.optInt(KEY_CALLBACK_ID, -1);
        }

        public String getInterfaceName() {
            return interfaceName;
        }

        public JSONObject getArgs() {
            return args;
        }

        public int getCallbackId() {
            return callbackId;
        }

        @Override
        public String toString() {
            return "{interface=" + interfaceName + ", args=" + args + ", callbackId=" + callbackId + "}";
        }
    }
}
