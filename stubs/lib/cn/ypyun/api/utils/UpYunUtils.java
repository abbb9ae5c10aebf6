// Stand-in for the UpYun SDK signing helpers: the MD5 signature and the form-upload policy.
package cn.ypyun.api.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpYunUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private UpYunUtils() {
    }

    /** Lowercase hex MD5 of the UTF-8 bytes of str (null is treated as ""). */
    public static String signature(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes(UTF8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Form-upload policy: Base64 (no line breaks) of the JSON
     * {"bucket":..., "expiration":<unix seconds>, "save-key":...}.
     */
    public static String makePolicy(String saveKey, long expiration, String bucket) {
        try {
            JSONObject json = new JSONObject();
            json.put("bucket", bucket);
            json.put("expiration", expiration);
            json.put("save-key", saveKey);
            return Base64.encodeToString(json.toString().getBytes(UTF8), Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
