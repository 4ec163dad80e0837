/*
 * Undoes a value's encoding by Base64-decoding it, then XORing it with the app name's bytes.
 */
package jp.brinobex.GoodiaPoints;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * アプリ間で送られる値の復号：Base64を解き、アプリ名のバイト列とXORする
 */
public class GoodiaPointsCrypto {
	public static String decode(String appName, String value) {
		byte[] data = Base64.decode(value, Base64.DEFAULT);
		byte[] key = appName.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			// The key repeats, so with a 3-byte name, byte 4 uses key[1].
			data[i] ^= key[i % key.length];
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
