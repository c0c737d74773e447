/*
 * Static helpers: md5Of hashes a file in 8 KB chunks, readAll collects a stream into UTF-8 text
 * through copy, and decodeText URL-decodes. md5Of and decodeText turn failures into null or the
 * unchanged input. readAll and copy pass IOException on and close neither stream.
 */
package com.nhncorp.mobilesec.litmus;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File digests, stream copies and the licence answer's text decoding.
 */
final class StreamUtil {
	/**
	 * Lower-case hex MD5 of the file, or null when it can't be read.
	 */
	static String md5Of(String path) {
		if (path == null) {
			return null;
		}

		try (FileInputStream in = new FileInputStream(path)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;

			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}

			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff keeps negative bytes positive, so -1 becomes "ff" and 5
				// becomes "05", giving 32 hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		copy(in, out);
		// The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
		// across two buffer reads stays whole.
		return out.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;

		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * URL-decodes the text as UTF-8. Text that isn't well encoded is returned unchanged.
	 */
	static String decodeText(String text) {
		try {
			// URLDecoder turns '+' into a space, and a broken escape such as "%4" throws
			// IllegalArgumentException, which is caught below.
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
