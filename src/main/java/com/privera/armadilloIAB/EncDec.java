/*
 * encrypt zero-pads the UTF-8 text and enciphers it with a fixed key and IV, and bytesToHex turns
 * the result into the hex that decrypt parses, deciphers and strips of trailing zeros. Any failure
 * yields an empty array, not an exception.
 */
package com.privera.armadilloIAB;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC of texts padded with zero bytes to whole blocks, carried as hex
public class EncDec {
	private static final String KEY = "0123456789abcdef";
	private static final String IV = "fedcba9876543210";

	private byte[] run(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher.doFinal(data);
	}

	public byte[] encrypt(String text) {
		try {
			byte[] plain = text.getBytes("UTF-8");
			// Rounds up to whole 16-byte blocks, as NoPadding needs: 5 bytes give 16, 16 give 16
			// and 17 give 32.
			byte[] padded = new byte[(plain.length + 15) / 16 * 16];
			System.arraycopy(plain, 0, padded, 0, plain.length);
			return run(Cipher.ENCRYPT_MODE, padded);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public byte[] decrypt(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			// Two hex digits make each byte; with an odd length the last digit is ignored, and a
			// non-hex digit ends in the empty result.
			for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			byte[] plain = run(Cipher.DECRYPT_MODE, data);
			int end = plain.length;
			while (end > 0 && plain[end - 1] == 0) end--;
			return java.util.Arrays.copyOf(plain, end);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		// The & 0xff stops negative bytes from sign-extending, so -1 prints as ff.
		for (byte b : data) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
