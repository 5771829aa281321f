package cn.dallevan.base.httpdns.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ResponseHandler that hands a 2xx response to onSuccess and everything else to onFailure, with
 * the body parsed as JSON (null when it is not a JSON object).
 */
public abstract class ResponseCallback implements ResponseHandler {

    @Override
    public void onResponse(int statusCode, String response) {
        JSONObject json = parse(response);
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(json, statusCode, response);
        } else {
            onFailure(json, statusCode, response, null);
        }
    }

    @Override
    public void onFailure(int statusCode, String response, Throwable t) {
        onFailure(parse(response), statusCode, response, t);
    }

    protected abstract void onSuccess(JSONObject resJson, int statusCode, String response);

    protected abstract void onFailure(JSONObject resJson, int statusCode, String responseString, Throwable t);

    private static JSONObject parse(String response) {
        if (response == null || response.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }
}
