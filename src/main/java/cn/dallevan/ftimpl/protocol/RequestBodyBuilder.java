package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.utils.ZipUtil;
import android.util.Base64;

import com.google.gson.JsonObject;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.crypto.BodyCodec;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds the body of a server request. The plain JSON is {"id", "client": ProtocolParams,
 * "data": the request's params}; over 4 KB it is gzipped (GZ_RA). It is encrypted with the held
 * session key (BodyCodec) and sent in the envelope {"v": version, "k": key type, "i": key id,
 * "d": Base64 of the cipher text}.
 */
public class RequestBodyBuilder {
    private static final int MAX_PLAIN_SIZE = 4 * 1024;
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private Object params;

    private EncryptSpec encryptSpec;

    public RequestBodyBuilder setParams(Object params) {
        this.params = params;
        return this;
    }

    /**
     * Null when the body cannot be built; getEncryptSpec() is then null too.
     */
    public RequestBody build(BodyCodec codec) {
        try {
            JsonObject plain = new JsonObject();
            plain.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            plain.add("client", GsonUtil.gson().toJsonTree(ProtocolParams.getInstance()));
            plain.add("data", params == null ? new JsonObject() : GsonUtil.gson().toJsonTree(params));

            byte[] src = plain.toString().getBytes(StandardCharsets.UTF_8);
            EncryptMode mode = EncryptMode.RA;
            if (src.length > MAX_PLAIN_SIZE) {
                src = ZipUtil.gzip(src);
                mode = EncryptMode.GZ_RA;
            }

            EncryptSpec spec = codec.newSpec(mode);
            byte[] encrypted = codec.encrypt(src, spec);
            if (encrypted == null) {
                return null;
            }

            JsonObject envelope = new JsonObject();
            envelope.addProperty("v", BodyCodec.VERSION);
            envelope.addProperty("k", spec.getKeyType());
            envelope.addProperty("i", spec.getKeyId());
            envelope.addProperty("d", Base64.encodeToString(encrypted, Base64.NO_WRAP));

            encryptSpec = spec;
            return RequestBody.create(MEDIA_TYPE, envelope.toString());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public EncryptSpec getEncryptSpec() {
        return encryptSpec;
    }
}
