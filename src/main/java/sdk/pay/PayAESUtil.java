/*
 * Both public methods build a fresh Cipher through init on every call, so no cipher state is
 * shared between calls or threads. encrypt encodes the text as UTF-8 first; decrypt hands back the
 * raw plain bytes and leaves decoding to the caller.
 */
package sdk.pay;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and vector as their UTF-8 bytes; null when it fails.
 */
final class PayAESUtil {

    static byte[] encrypt(String content, String key, String vector) {
        try {
            return init(Cipher.ENCRYPT_MODE, key, vector).doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            PayLogUtil.log("encrypt exception " + e);
            return null;
        }
    }

    static byte[] decrypt(byte[] content, String key, String vector) {
        try {
            return init(Cipher.DECRYPT_MODE, key, vector).doFinal(content);
        } catch (Exception e) {
            PayLogUtil.log("decrypt exception " + e);
            return null;
        }
    }

    private static Cipher init(int mode, String key, String vector) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 UTF-8 bytes and the vector to exactly 16, or init
        // throws; a 16-character ASCII key gives AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(vector.getBytes("UTF-8")));
        return cipher;
    }
}
