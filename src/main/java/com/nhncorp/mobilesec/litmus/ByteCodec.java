/*
 * Checks and decodes Base64 bytes with Android's Base64 in DEFAULT mode; isEncoded first screens
 * the characters, then tries a full decode.
 */
package com.nhncorp.mobilesec.litmus;

import android.util.Base64;

/**
 * The licence answer's Base64.
 */
final class ByteCodec {
	/**
	 * True when the bytes are Base64 text that decodes.
	 */
	static boolean isEncoded(byte[] data) {
		// Empty data fails here, because the pattern needs at least one character.
		if (new String(data).matches("[A-Za-z0-9+/=\\s]+") == false) {
			return false;
		}

		try {
			Base64.decode(data, Base64.DEFAULT);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
