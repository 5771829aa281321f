/*
 * Builds the payload for one reported event: timestamp, app id, event name, free-form parameters
 * and an environment block of device, account, game and channel information plus a run id.
 * create() takes its defaults from the clock, AppInfo and EnvInfoProvider. Built-in "sdk." keys in
 * the caller's parameters then override some of these defaults, and those keys are removed from
 * the map. The remaining parameters become the params object. Device and account objects are
 * converted to JSON only after the overrides, so the overrides appear in envInfo.
 */
package cn.melbenex.sdk.report2;

import android.text.TextUtils;

import cn.dallevan.base.utils.GsonUtil;
import cn.melbenex.sdk.stat.EnvInfoProvider;
import cn.melbenex.sdk.device.AccountInfo;
import cn.melbenex.sdk.device.AppInfo;
import cn.melbenex.sdk.device.DeviceInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EventBody {
    /**
     * 事件时间戳
     */
    @Expose
    @SerializedName("ts")
    private long timestamp;
    /**
     * 产品ID标记。
     */
    @Expose
    @SerializedName("appId")
    private String appId;
    /**
     * 事件名
     */
    @Expose
    @SerializedName("event")
    private String event;
    /**
     * 事件参数
     */
    @Expose
    @SerializedName("params")
    private JsonObject params;
    /**
     * api token，创建时置空
     */
    @Expose
    @SerializedName("apitoken")
    private String apiToken;
    /**
     * 环境信息
     */
    @Expose
    @SerializedName("envInfo")
    private EnvInfo envInfo;


    /**
     * Serialized as the nested "envInfo" object. Each info field holds JSON parsed from the
     * toString() of a provider object.
     */
    private static class EnvInfo {
        /**
         * 设备信息
         */
        @Expose
        @SerializedName("devInfo")
        private JsonObject devInfo;
        /**
         * 账户信息
         */
        @Expose
        @SerializedName("accInfo")
        private JsonObject accInfo;
        /**
         * Filled from the game information that EnvInfoProvider supplies.
         */
        @Expose
        @SerializedName("gmInfo")
        private JsonObject gmInfo;
        /**
         * 渠道信息
         */
        @Expose
        @SerializedName("chInfo")
        private JsonObject chInfo;

        /**
         * Defaults to the session id from AppInfo; the "sdk.runid" parameter can replace it.
         */
        @Expose
        @SerializedName("runId")
        private String runId;
    }

    /**
     * 创建事件；params 中 "sdk." 开头的内置键会被取出，覆盖时间戳、设备和账户信息
     * @param eventName 事件名
     * @param params 事件参数
     * @return 事件
     */
    public static EventBody create(String eventName, Map<String, String> params) {
        EventBody body = new EventBody();
        body.timestamp = System.currentTimeMillis();
        body.appId = AppInfo.getGameId();
        body.event = eventName;
        body.envInfo = new EnvInfo();
        body.apiToken = "";
        body.envInfo.runId = AppInfo.getSessionId();

        // Depends on getGameInfo().toString() producing JSON text, since the result is parsed into
        // a JsonObject.
        JsonObject gmInfoJson = GsonUtil.toJsonObject(EnvInfoProvider.getInstance().getGameInfo().toString());
        body.envInfo.gmInfo = gmInfoJson;

        JsonObject chInfoJson = GsonUtil.toJsonObject(EnvInfoProvider.getInstance().getChannelInfo().toString());
        body.envInfo.chInfo = chInfoJson;

         AccountInfo accountInfo =  EnvInfoProvider.getInstance().getAccountInfo();
         DeviceInfo devinfo = EnvInfoProvider.getInstance().getDeviceInfo();

        // The uuid defaults to AccountInfo.getSi() and is replaced further down when "sdk.si" is
        // present.
        devinfo.setUuid(AccountInfo.getSi());
        // A null or empty map skips every override and yields an empty params object, not a
        // missing one.
        if (params != null && params.size() > 0) {
            // remove both reads and deletes, so built-in keys never reach the serialized params,
            // and the caller's map loses them.
            String ts = params.remove("sdk.ts");
            if (!TextUtils.isEmpty(ts)) {
                // The value must be a decimal count of milliseconds like
                // System.currentTimeMillis(); text such as "abc" makes Long.parseLong throw
                // NumberFormatException out of create.
                body.timestamp = Long.parseLong(ts);
            }
            String runId = params.remove("sdk.runid");
            if (!TextUtils.isEmpty(runId)) {
                body.envInfo.runId = runId;
            }

            String network = params.remove("sdk.network");
            if (!TextUtils.isEmpty(network)){
                devinfo.setNet(network);
            }
            String ipaddr = params.remove("sdk.ipAddr");
            if (!TextUtils.isEmpty(ipaddr)){
                devinfo.setIp(ipaddr);
            }
            String lat = params.remove("sdk.latitude");
            if (!TextUtils.isEmpty(lat)){
                devinfo.setLatitude(lat);
            }
            String lng = params.remove("sdk.longitude");
            if (!TextUtils.isEmpty(lng)){
                devinfo.setLongitude(lng);
            }
            String si = params.remove("sdk.si");
            if (!TextUtils.isEmpty(si)){
                devinfo.setUuid(si);
            }

            String accountId = params.remove("sdk.accountId");
            if (!TextUtils.isEmpty(accountId)){
                accountInfo.setAccountId(accountId);
            }
            String creator = params.remove("sdk.creator");
            if (!TextUtils.isEmpty(creator)){
                accountInfo.setCreator(creator);
            }
            String ucid = params.remove("sdk.ucid");
            if (!TextUtils.isEmpty(ucid)){
                accountInfo.setUcId(ucid);
            }
            String userType = params.remove("sdk.userType");
            if (!TextUtils.isEmpty(userType)){
                accountInfo.setUserType(userType);
            }

            // Only keys left after the removals above are serialized; with String keys the map
            // becomes an ordinary JSON object.
            Gson g = new GsonBuilder().enableComplexMapKeySerialization().create();
            body.params = GsonUtil.toJsonObject(g.toJson(params));
        } else {
            body.params = new JsonObject();
        }
        //设备信息
        JsonObject devInfoJson = GsonUtil.toJsonObject(devinfo.toString());
        body.envInfo.devInfo = devInfoJson;

        //账户信息
        JsonObject accInfoJson = GsonUtil.toJsonObject(accountInfo.toString());
        body.envInfo.accInfo = accInfoJson;

        return body;
    }
}
