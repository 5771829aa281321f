/*
 * Builds an encrypted POST body. The builder itself (data, a random request id, a fixed df flag
 * and the ReportInfo client block) is serialized with Gson, gzipped when it exceeds 4 KiB,
 * encrypted by a CipherProvider and Base64-encoded. The result is wrapped in a PostData envelope
 * that carries the client version, key id and key type. Call setData and then buildBody; getResult
 * returns a CipherResult only after encryption inside buildBody has succeeded.
 */
package cn.melbenex.sdk.request;

import android.util.Base64;
import android.util.Pair;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.ZipUtil;
import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.device.ReportInfo;
import cn.melbenex.sdk.security.CipherProvider;
import cn.melbenex.sdk.security.CipherResult;
import cn.melbenex.sdk.security.ClientIdentity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.UUID;

public class PostPayloadBuilder {
    private static NGLog log = NGLog.createNGLog(PostPayloadBuilder.class.getName());

    /**
     * Serialized payloads larger than this many bytes (4096) are gzipped before encryption: a
     * 5000-byte JSON is compressed and tagged GZ_RA, while a 3000-byte one stays RA.
     */
    private static long maxPlainSize = 4 * 1024;

    @SerializedName("data")
    @Expose
    private Object data;

    @SerializedName("id")
    @Expose
    private String requestId;

    @SerializedName("df")
    @Expose
    private String deviceFlag;

    @SerializedName("client")
    @Expose
    private Object client;

    private CipherResult result;

    public PostPayloadBuilder() {
        // Each builder gets a fresh random UUID with the hyphens removed, leaving 32 hex
        // characters.
        requestId = UUID.randomUUID().toString().replace("-", "");
        deviceFlag = "ra";
        client = ReportInfo.getInstance();
    }

    /**
     * A null payload is replaced by an empty Object, so the data field is never null when
     * serialized.
     */
    public PostPayloadBuilder setData(Object data) {
        if (data == null) {
            data = new Object();
        }
        this.data = data;
        return this;
    }

    /**
     * Encrypts srcData and returns it as Base64 text. On success it records the CipherResult in
     * result and stamps it with the chosen mode; if encrypt returns null, the body is empty and
     * result is left unchanged.
     */
    protected String encodeSource(CipherProvider security, byte[] srcData, EncryptMode encodeMode) {

        String body;
        Pair<CipherResult, byte[]> resultPair = security.encrypt(srcData);
        if (resultPair == null) {
            body = "";
        } else {
            result = resultPair.first;
            result.setEncodeMode(encodeMode);

            byte[] encodeSource = resultPair.second;
            // Base64.DEFAULT wraps its output with newlines, so the body text may span several
            // lines.
            body = new String(Base64.encode(encodeSource, Base64.DEFAULT));
        }
        return body;
    }

    protected PostData buildPostData(CipherProvider security) throws IOException {
        // The builder serializes itself, so the plaintext is made of its data, id, df and client
        // fields.
        String plainJson = GsonUtil.gson().toJson(this);
        byte[] srcData = plainJson.getBytes();

        EncryptMode encodeMode = EncryptMode.RA;
        if (srcData.length > maxPlainSize) {
            srcData = ZipUtil.gzip(srcData);
            encodeMode = EncryptMode.GZ_RA;
        }
        // encodeSource must run before the envelope is filled, because it is what sets result,
        // whose key id and key type are read below.
        String encodeSource = encodeSource(security, srcData, encodeMode);

        PostData postData = new PostData();
        postData.version = ClientIdentity.getInstance().getVersion();
        postData.keyId = result.getKeyId();
        postData.keyType = result.getKeyType();
        postData.encodedBody = encodeSource;

        return postData;
    }

    /**
     * Any Throwable from serialization, compression or encryption is logged and turned into a null
     * return, so callers must handle a null body.
     */
    public RequestBody buildBody(CipherProvider security) {
        try {
            PostData postData = buildPostData(security);
            String jsonBody = GsonUtil.gson().toJson(postData);
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonBody.getBytes());
        } catch (Throwable e) {
            log.w(e);
            return null;
        }
    }

    /**
     * Null until encodeSource has encrypted successfully, which happens during buildBody.
     */
    public CipherResult getResult() {
        return result;
    }

    /**
     * The outer envelope sent on the wire; the short JSON names v, k, i and d carry the version,
     * key type, key id and Base64 body.
     */
    public static class PostData {
        @Expose
        @SerializedName("v")
        private int version;

        @Expose
        @SerializedName("k")
        private String keyType;

        @Expose
        @SerializedName("i")
        private String keyId;

        @Expose
        @SerializedName("d")
        private String encodedBody;
    }
}
