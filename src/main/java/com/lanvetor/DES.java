package com.lanvetor;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Two-key triple DES (EDE with K1 K2 K1) in ECB mode, for the secure forms.
 */
public class DES {
	/**
	 * Enciphers size bytes of in (a multiple of 8) into out with the 16-byte key and returns the
	 * number of bytes written.
	 */
	public int encipher3Des(byte[] out, byte[] in, byte[] key16, int size) {
		byte[] key = new byte[24];
		System.arraycopy(key16, 0, key, 0, 16);
		System.arraycopy(key16, 0, key, 16, 8);
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(in, 0, size, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
