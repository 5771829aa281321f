/*
 * Subclasses supply handleData, and handleResponse is the shared pipeline: it returns false at the
 * first failed step and true only when handleData does. One static CipherProvider serves every
 * handler. The CipherResult passed in must be the one from the request that produced this body,
 * because decryption uses its spec and its encode mode.
 */
package cn.melbenex.sdk.request;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.ZipUtil;
import android.util.Base64;

import cn.melbenex.library.log.NGLog;
import cn.melbenex.sdk.security.CipherProvider;
import cn.melbenex.sdk.security.CipherResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 解析 XData 请求的响应：信封 {"c":1,"d":Base64}，用请求的密钥 (CipherResult) 解密 d，GZ_RA 时再解压，
 * 得到 {"state":{"code","msg"},"data":{..}}；code 为 2000000 时把 data（可能为 null）交给 handleData。
 */
public abstract class BaseConfigHandler {
    private static NGLog log = NGLog.createNGLog(BaseConfigHandler.class.getName());

    public static final int STATE_OK = 2000000;

    private static final CipherProvider security = new CipherProvider();

    /**
     * 处理响应的 data，返回是否成功
     */
    protected abstract boolean handleData(JsonObject data);

    public boolean handleResponse(byte[] body, CipherResult cipherResult) {
        // An empty body, which RequestClient returns when the response had none, fails here before
        // any parsing.
        if (body == null || body.length == 0 || cipherResult == null) {
            log.e("empty response or no cipher result");
            return false;
        }
        JsonObject envelope = GsonUtil.toJsonObject(new String(body, StandardCharsets.UTF_8));
        JsonElement code = envelope == null ? null : envelope.get("c");
        JsonElement encoded = envelope == null ? null : envelope.get("d");
        // c must be exactly 1 and d present; any other c is logged as a key mismatch.
        if (code == null || code.getAsInt() != 1 || encoded == null) {
            log.e("request body encrypted with wrong key.");
            return false;
        }

        byte[] plain;
        try {
            // Base64.decode signals bad input with IllegalArgumentException, caught below; decrypt
            // gives null when the bytes do not decrypt.
            plain = security.decrypt(Base64.decode(encoded.getAsString(), Base64.DEFAULT), cipherResult);
        } catch (IllegalArgumentException e) {
            log.e("base64 decode failed");
            return false;
        }
        if (plain == null) {
            log.e("decrypt response failed.");
            return false;
        }
        // Decompress only for GZ_RA; with RA the decrypted bytes are already the JSON text.
        if (cipherResult.getEncodeMode() == EncryptMode.GZ_RA) {
            try {
                plain = ZipUtil.gunzip(plain);
            } catch (IOException e) {
                log.w(e);
                return false;
            }
        }

        JsonObject content = GsonUtil.toJsonObject(new String(plain, StandardCharsets.UTF_8));
        JsonObject state = content == null ? null : content.getAsJsonObject("state");
        if (state == null) {
            log.e("Response body without state tag.");
            return false;
        }
        JsonElement stateCode = state.get("code");
        // Example: code 2000000 goes on to data; any other code, or none, returns false without
        // calling handleData.
        if (stateCode == null || stateCode.getAsInt() != STATE_OK) {
            log.e("response state: " + state);
            return false;
        }
        JsonElement data = content.get("data");
        // Missing or non-object data reaches handleData as null, so each subclass decides whether
        // that counts as success.
        return handleData(data != null && data.isJsonObject() ? data.getAsJsonObject() : null);
    }

}
