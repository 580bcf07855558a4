/*
 * Encrypts a request body into single-line Base64 text; the key's UTF-8 bytes must be 16, 24 or 32
 * long for AES.
 */
package cn.evnefen.tomotopaper.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加密：AES/ECB/PKCS5Padding，密钥是 key 的 UTF-8 字节，结果用 Base64 转成文本
 */
public class EncrypAES {

	public static String encodeAES(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A bad key length or a missing cipher comes out as an unchecked
			// IllegalStateException, so callers handle no checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
