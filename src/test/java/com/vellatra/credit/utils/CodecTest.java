/*
 * Checks that MD5.stringToMD5 returns lowercase hex digests and that Des2.encrypt gives Base64
 * text without a newline, which standard DES/ECB/PKCS5Padding decrypts back to the input.
 */
package com.vellatra.credit.utils;

import com.vellatra.credit.AppCase;

import org.junit.Test;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The request sign (MD5 hex) and the Des2 password text, as the server reads them. */
public class CodecTest extends AppCase {

    @Test
    public void signAndDesTextAsServerReadsThem() throws Exception {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.stringToMD5(""));
        assertEquals("0066dff1edd1c95265fa7c28f9b4f3b9", MD5.stringToMD5("sign240"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5.stringToMD5("中文"));

        // Forty x's and Chinese characters make the plaintext span several 8-byte blocks and
        // include multi-byte UTF-8.
        String plain = "密码 Passw0rd-" + new String(new char[40]).replace('\0', 'x');
        String text = Des2.encrypt(plain, "YOUR_DES_KEY");
        assertFalse(text.contains("\n"));
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The key is the first 8 bytes of the string handed to encrypt, because a DES key is 8
        // bytes long.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_DES".getBytes("UTF-8"), "DES"));
        assertEquals(plain, new String(des.doFinal(Base64.getDecoder().decode(text)), "UTF-8"));
    }
}
