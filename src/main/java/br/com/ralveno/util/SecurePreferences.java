package br.com.ralveno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps values encrypted (AES with a key taken from the SHA-256 of the secret, a random IV in
 * front of each value) in the SharedPreferences file of that name. With encryptKeys the keys are
 * stored as a hash of the secret and the key, so they never meet the plain keys of the same file.
 */
public class SecurePreferences {

	private SharedPreferences preferences;
	private SecretKeySpec chave;
	private String segredo;
	private boolean encryptKeys;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.segredo = secureKey;
		this.encryptKeys = encryptKeys;
		this.chave = new SecretKeySpec(hash(secureKey), "AES");
	}

	public void put(String key, String value) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, chave, new IvParameterSpec(iv));
			byte[] cifrado = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] tudo = new byte[iv.length + cifrado.length];
			System.arraycopy(iv, 0, tudo, 0, iv.length);
			System.arraycopy(cifrado, 0, tudo, iv.length, cifrado.length);
			preferences.edit().putString(nomeChave(key), Base64.encodeToString(tudo, Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The decrypted value, or "" when the key is missing. */
	public String getString(String key) {
		String guardado = preferences.getString(nomeChave(key), null);
		if (guardado == null)
			return "";
		try {
			byte[] tudo = Base64.decode(guardado, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, chave, new IvParameterSpec(tudo, 0, 16));
			return new String(cipher.doFinal(tudo, 16, tudo.length - 16), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String nomeChave(String key) {
		if (!encryptKeys)
			return key;
		return Base64.encodeToString(hash(segredo + key), Base64.NO_WRAP);
	}

	private static byte[] hash(String texto) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(texto.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
