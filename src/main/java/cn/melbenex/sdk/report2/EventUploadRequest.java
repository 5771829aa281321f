/*
 * Gson writes only the @Expose events field; the array is stored as given, and SdkImpl.upload
 * fills it from stored record bodies.
 */
package cn.melbenex.sdk.report2;

import cn.melbenex.sdk.request.UrlRequestBuilder;
import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 一批事件的上传请求：data 为 {"events":[EventBody, ...]}，对象名 xdata.event.upload。
 */
public class EventUploadRequest extends UrlRequestBuilder {
    public static final String OBJ_NAME = "xdata.event.upload";

    @Expose
    @SerializedName("events")
    private JsonArray events;

    public EventUploadRequest(JsonArray events) {
        this.events = events;
    }
}
