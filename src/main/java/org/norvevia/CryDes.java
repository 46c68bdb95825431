/*
 * Two kinds of string transform: a reversible byte shift (encode and decode), and DES in CBC mode
 * with PKCS5 padding where the key bytes also serve as the IV. encoding returns Base64 text. The
 * keyed decode overload, decValues, DESDecrypt and DesDecrypt turn ciphertext back into bytes, and
 * decValues Base64-decodes its input first. parse2Byte turns hex text into bytes, and getCGid
 * reads the "cgId" manifest meta-data value.
 */
package org.norvevia;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CryDes {
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	public static String encode(String string) throws Exception {
		byte[] temp = string.getBytes();
		// Even indexes go up by one and odd indexes down by one, wrapping as bytes; for example,
		// "ab" becomes "ba".
		for (int i = 0; i < temp.length; i++) {
			if (i % 2 == 0) {
				temp[i] = (byte) (temp[i] + 1);
			} else {
				temp[i] = (byte) (temp[i] - 1);
			}
		}
		return new String(temp);
	}

	public static String decode(String string) throws Exception {
		byte[] temp = string.getBytes();
		// Exactly reverses encode on the bytes, so decode(encode(s)) returns s when the shifted
		// bytes survive the round trip through the platform charset.
		for (int i = 0; i < temp.length; i++) {
			if (i % 2 == 0) {
				temp[i] = (byte) (temp[i] - 1);
			} else {
				temp[i] = (byte) (temp[i] + 1);
			}
		}
		return new String(temp);
	}

	/**
	 * 用密钥加密
	 * 
	 * @param key
	 * @param data
	 *            待加密数据
	 * @return 返回加密后的数据
	 * @throws Exception
	 */
	public static String encoding(String key, byte[] data) throws Exception {
		try {

			// DESKeySpec uses the first 8 key bytes and throws if there are fewer than 8.
			DESKeySpec dks = new DESKeySpec(key.getBytes());

			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);

			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);

			// A DES CBC init rejects an IV that isn't 8 bytes, so the key string must encode to
			// exactly 8 bytes here.
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());

			cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);

			byte[] bytes = cipher.doFinal(data);
			// Base64.DEFAULT inserts line breaks, which the decoder in decValues accepts.
			return new String(Base64.encode(bytes,Base64.DEFAULT));
		} catch (Exception e) {
			// Every failure is rewrapped, so callers see one Exception type with the original as
			// its cause.
			throw new Exception(e);
		}
	}

	/**
	 * 用密钥解密
	 * 
	 * @param key
	 * @param data
	 *            待解密数据
	 * @return 返回解密后的数据
	 * @throws Exception
	 */
	public static byte[] decode(String key, byte[] data) throws Exception {
		try {
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public static String decValues(String values) {
		String decValues = "";
		try {
			// Uses the fixed key string; the input must be Base64 text such as encoding produces.
			byte[] decByte = decode("YOUR_KEY", Base64
					.decode(values.getBytes(),Base64.DEFAULT));

			// On any failure the method returns the empty string.
			decValues = new String(decByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decValues;
	}

	public static byte[] DESDecrypt(byte[] source) {
		try {
			String key = "YOUR_KEY";
			DESKeySpec dks = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			IvParameterSpec iv = new IvParameterSpec(key.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			return cipher.doFinal(source);

		} catch (Exception e) {
			// Returns null on failure, so callers must check the result.
			System.out.println("exception:" + e.toString());
		}
		return null;
	}

	public static byte[] DesDecrypt(byte[] data, byte[] key) {
		try {
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
			// Same key-as-IV scheme as the other methods, but the caller supplies the raw key
			// bytes.
			IvParameterSpec iv = new IvParameterSpec(key);
			cipher.init(Cipher.DECRYPT_MODE, securekey, iv);
			return cipher.doFinal(data);
		} catch (Exception e) {
			System.out.println("exception:" + e.toString());
		}
		return null;
	}

	public static byte[] parse2Byte(String a) {
		// Empty input gives null rather than an empty array.
		if (a.length() < 1) {
			return null;
		}
		byte[] bs = new byte[a.length() / 2];
		for (int i = 0; i < a.length() / 2; i++) {
			// Each pair of hex digits forms one byte; for example, "1f" gives 1*16+15 = 31. With
			// an odd length the last character is ignored, and a non-hex digit throws
			// NumberFormatException.
			bs[i] = (byte) (Integer.parseInt(a.substring(i * 2, i * 2 + 1), 16) * 16 + Integer
					.parseInt(a.substring(i * 2 + 1, i * 2 + 2), 16));
		}
		return bs;
	}

	/**
	 * 获取配置文件中的CG值
	 * 
	 * @param context
	 * @return
	 */
	public static String getCGid(Context context) {
		String cg = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; that lands in the catch and leaves
			// "".
			cg = appInfo.metaData.getString("cgId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cg;
	}

}
