/*
 * Produces the appKey value from the current time and a given string, encoded by ByteEncoder.
 */
package calvizo.update;

import java.io.UnsupportedEncodingException;

import calvizo.core.exception.CoreException;
import calvizo.core.http.ByteEncoder;

/**
 * リクエストの署名を生成<br>
 * <p>
 * アクセス時刻とアプリケーションIDを結合した文字列からキーを生成する。<br>
 * （リクエストパラメータ「appKey」に設定される。）
 * <p>
 */
public final class RequestSigner {
	
	public static String sign(String type) throws CoreException {
		String accessTimse = String.valueOf(System.currentTimeMillis());
		// Time comes first: at 12345 ms, type pkg.app gives 12345pkg.app, so the key changes every
		// millisecond.
		String str = accessTimse + type;
		try {
			return ByteEncoder.encode(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new CoreException(e);
		}
	}
	
}
