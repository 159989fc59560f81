/*
 * Turns a plaintext string and a key string into ciphertext text, using the JCE cipher and
 * Android's Base64.
 */
package com.vellatra.credit.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des2 {
    // DES/ECB/PKCS5Padding, 密钥取 key 的前 8 个字节, 输出标准 Base64
    public static String encrypt(String data, String key) throws Exception {
        // DESKeySpec throws if the UTF-8 key is shorter than 8 bytes.
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        // The plaintext is encoded as UTF-8 and then padded to the 8-byte block size.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
