/*
 * Hashes a string with the named MessageDigest algorithm over its UTF-8 bytes and returns the
 * digest as lowercase hex. An unknown algorithm or charset is rethrown as R2SystemException with
 * the cause attached.
 */
package jp.co.solnevan.mtl.userlog.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.solnevan.mtl.userlog.constants.Const;
import calvizo.core.exception.R2SystemException;

/**
 * ダイジェスト取得に関するユーティリティ クラスです。<br>
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class DigestUtil {

	/**
	 * Constructor
	 */
	protected DigestUtil() {
		// Do Nothing.
	}

	/**
	 * ダイジェストコードを算出します。
	 *
	 * @param target 対象文字列。
	 * @param algorithm MD5／SHA1等。
	 * @return 算出コード。
	 * @throws R2SystemException 算出に失敗した場合。
	 */
	public static String digest(final String target, final String algorithm) throws R2SystemException {
		final MessageDigest md;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (final NoSuchAlgorithmException e) {
			throw new R2SystemException("Invalid algorithm: " + algorithm, e);
		}

		try {
			md.update(target.getBytes(Const.CHARSET_UTF8));
		} catch (final UnsupportedEncodingException e) {
			throw new R2SystemException("Invalid chaset.", e);
		}
		final byte[] digest = md.digest();
		final StringBuilder buf = new StringBuilder();
		for (final byte element : digest) {
			// Masking keeps bytes non-negative, so -1 gives "ff" rather than "ffffffff".
			// Integer.toHexString omits leading zeros, which is why 0x0a returns "a" and the next
			// line pads it to "0a".
			final String tmp = Integer.toHexString(element & 0xFF);
			if (tmp.length() == 1) {
				buf.append('0').append(tmp);
			} else {
				buf.append(tmp);
			}
		}
		return buf.toString();
	}
}
