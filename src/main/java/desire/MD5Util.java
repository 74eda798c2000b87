/*
 * Hashes text to a lowercase hex MD5 string and wraps the checked exceptions as
 * IllegalStateException, since every Java platform must provide both MD5 and UTF-8.
 */
package desire;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	// 32 hex digits of the MD5 of the UTF-8 text
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking makes the byte unsigned so each one gives exactly two digits; for
				// example, byte -1 becomes 255, which prints as "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
