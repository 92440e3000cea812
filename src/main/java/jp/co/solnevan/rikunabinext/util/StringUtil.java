package jp.co.solnevan.rikunabinext.util;

import java.io.UnsupportedEncodingException;

import jp.co.solnevan.rikunabinext.RNNRuntimeException;

/**
 * 文字列とバイト配列の変換(UTF-8).
 */
public abstract class StringUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * 文字列 → bytes[]
	 *
	 * @param data 変換対象
	 * @return バイト配列
	 */
	public static byte[] getBytes(String data) {
		try {
			// A null argument throws NullPointerException.
			return data.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the JVM; this wrap only keeps the method free of
			// checked exceptions.
			throw new RNNRuntimeException(e);
		}
	}

	/**
	 * bytes[] → 文字列
	 *
	 * @param data 変換対象
	 * @return 文字列
	 */
	public static String toString(byte[] data) {
		try {
			return new String(data, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RNNRuntimeException(e);
		}
	}
}
