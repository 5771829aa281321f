/*
 * Base class that parses encrypted server replies. The body must be a JSON envelope whose c is 1
 * and whose d is Base64 ciphertext. That ciphertext is decrypted by BodyCodec with the request's
 * EncryptSpec, gunzipped in GZ_RA mode, then parsed as JSON holding a state object and an optional
 * data object. Each failing step reports its own code to the RemoteClient tracker and returns
 * early, leaving state at its defaults. Subclasses implement onSuccessData and may override
 * onFailureData, and callers query the outcome through success, stateCode and message.
 */
package cn.dallevan.ftimpl.protocol;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.RemoteClient;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.ZipUtil;
import cn.dallevan.ftimpl.crypto.BodyCodec;

import java.io.IOException;

public abstract class BaseResponse implements RemoteResponse {
    private static final String LOG_TAG = "FTResponse";

    /**
     * Starts with code 400902 and the network error message, so a reply that never parses reads as
     * a failure.
     */
    protected ResponseState state = new ResponseState();

    /**
     * code defaults to -1 when c is absent. Only 1 counts as a valid envelope.
     */
    private class EncryptedEnvelope {

        @Expose
        @SerializedName(ProtocolKeys.KEY_C)
        private int code = -1;

        @Expose
        @SerializedName(ProtocolKeys.KEY_D)
        private String data;

        public boolean isSuccess() {
            return this.code == 1;
        }

    }

    private static final String NETWORK_ERROR_MESSAGE = "网络请求发生异常";


    /**
     * A single BodyCodec is shared by all responses.
     */
    private static final BodyCodec codec = new BodyCodec();

    @Override
    public void parseBody(byte[] body, EncryptSpec encryptSpec, String sceneCode) {
        // This is the only branch that sets state to -1. The other early failures leave 400902,
        // except the gunzip failure, which sets 400901.
        if (body == null || body.length == 0) {
            state.code = -1;
            state.message = "网络连接发生错误";

            RemoteClient.getInstance().getTracker().onFailure(sceneCode, state.code, state.message);
            return;
        }

        if (encryptSpec == null) {
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001001, "encrypt spec is null");
            return;
        }

        // Decoded with the platform default charset.
        String json = new String(body);
        EncryptedEnvelope envelope = null;
        try {
            envelope = GsonUtil.gson().fromJson(json, EncryptedEnvelope.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any code other than 1, including the default -1 when c is absent, is reported as a
        // wrong-key response, and so is a body that is not a JSON object.
        if (envelope == null || !envelope.isSuccess()) {
            Check.d(false);
            LogHelper.w(LOG_TAG, "request body encrypted with wrong key.");
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001004, "request body encrypted with wrong key.");
            return;
        }
        byte[] base64Data;
        try {
            // A Base64 decode error, or a null d caught here, is reported as 5001003.
            base64Data = Base64.decode(envelope.data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001003, "base64 decode failed");
            return;
        }

        // Decryption uses the EncryptSpec handed in, which is the spec the request was encoded
        // with. A null or empty result is reported as 5001002.
        byte[] decrypted = codec.decrypt(base64Data, encryptSpec);

        if (decrypted == null || decrypted.length == 0) {
            LogHelper.w(LOG_TAG, "decrypt body failed.");
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001002, "decrypt failed");
            return;
        }

        byte[] data = null;
        // Only GZ_RA mode carries gzipped plaintext. Every other mode passes the decrypted bytes
        // straight through.
        if (encryptSpec.getMode() == EncryptMode.GZ_RA) {
            try {
                data = ZipUtil.gunzip(decrypted);
            } catch (IOException e) {
                e.printStackTrace();
                state.code = 400901;
                RemoteClient.getInstance().getTracker().onFailure(sceneCode, state.code, "unzip response failed");
                return;
            }

        } else {
            data = decrypted;
        }

        // A null result, meaning the bytes are not a JSON object, is reported as 5001005.
        JsonObject content = GsonUtil.toJsonObject(data);

        if (content == null) {
            LogHelper.w(LOG_TAG, "Invalid Response body.");
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001005, "Invalid Response body.");
            return;
        }

        try {
            LogHelper.d(LOG_TAG, content.toString());

            // This local state shadows the field. The field is replaced only if a state object
            // parses. A reply without a state object returns here without reporting either success
            // or failure to the tracker.
            ResponseState state = GsonUtil.gson().fromJson(content.getAsJsonObject(ProtocolKeys.KEY_STATE), ResponseState.class);

            if (state == null) {
                LogHelper.w(LOG_TAG, "Response body without state tag.");
                return;
            }

            this.state = state;

            JsonObject dataObject = content.getAsJsonObject(ProtocolKeys.KEY_DATA);

            // The data object goes to exactly one hook, chosen by the newly parsed state code. The
            // hooks' boolean results are ignored. The tracker records success whenever parsing got
            // this far, even when the state code is an error.
            if (dataObject != null) {
                if (success()) {
                    onSuccessData(dataObject);
                } else {
                    onFailureData(dataObject);
                }
            }

            RemoteClient.getInstance().getTracker().onSuccess(sceneCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Covers a non-object state or data value and any exception thrown by the hooks,
            // reported as 5001006 with the exception message.
            RemoteClient.getInstance().getTracker().onFailure(sceneCode, 5001006, e.getMessage());
        }
    }

    /**
     * By default, failure data is ignored.
     */
    protected boolean onFailureData(JsonObject data) {
        return true;
    }

    protected abstract boolean onSuccessData(JsonObject data);

    @Override
    public boolean success() {
        // 2000000 is the only code treated as success. The default 400902 and the -1 from an empty
        // body both fail.
        return state.code == 2000000;
    }

    @Override
    public int stateCode() {
        return state.code;
    }

    @Override
    public String message() {
        return state.message;
    }

    @Override
    public String composeMsg() {
        // With the defaults this yields "(400902)网络请求发生异常".
        return "(" + state.code + ")" + state.message;
    }

    /**
     * 请求响应中平台定义的状态保存类。
     */
    private class ResponseState {

        /**
         * 执行结果状态码。
         */
        @Expose
        @SerializedName(ProtocolKeys.KEY_CODE)
        private int code = 400902;

        /**
         * 执行结果描述信息。
         */
        @Expose
        @SerializedName(ProtocolKeys.KEY_MSG)
        private String message = NETWORK_ERROR_MESSAGE;
    }

}
