/*
 * Hashes the UTF-8 bytes of a message with the named MessageDigest algorithm and returns the
 * digest as lowercase hex. An unknown algorithm becomes IllegalArgumentException carrying its
 * name.
 */
package org.sydaza.agencia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resúmenes (hash) de mensajes, en hexadecimal en minúsculas.
 */
public class AlgoritmosHash {

	public static final String SHA1 = "SHA-1";

	public static String getMessageDigest(String mensaje, String algoritmo) {
		try {
			byte[] resumen = MessageDigest.getInstance(algoritmo).digest(mensaje.getBytes(StandardCharsets.UTF_8));
			StringBuilder cHex = new StringBuilder();
			for (byte b : resumen) {
				// %02x formats a byte as unsigned with two digits, so -1 prints "ff" and 5 prints
				// "05". A SHA-1 digest of 20 bytes therefore gives 40 characters.
				cHex.append(String.format("%02x", b));
			}
			return cHex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(algoritmo, e);
		}
	}
}
