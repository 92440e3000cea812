package jp.co.solnevan.mtl.cameran.android.util;

public class CodePointUtil {
	// 絵文字の文字数判定用

	/**
	 * code pointの長さを返す。
	 * @param s string
	 * @return code point length
	 */
	public static int codePointLength(String s) {
		return s != null ? s.codePointCount(0, s.length()) : 0;
	}

	/**
	 * 指定文字が絵文字の場合はindexを補正。
	 */
	private static int toCodePointIndex(String input, int index) {
		// Walks UTF-16 units, growing index by one for each surrogate pair it passes, so a
		// code-point index becomes a char index. Example: in "😀a", code-point index 1 becomes 2.
		for (int i = 0; i < index; i++) {
			char c = input.charAt(i);
			char nextc = (i + 1 < input.length()) ? input.charAt(i + 1) : '\0';
			boolean surrogate = Character.isSurrogatePair(c, nextc);
			if (surrogate) {
				index++;
				i++;
			}
		}

		return index;
	}

	/**
	 * 絵文字のインデックス判定に対応した stringのsubstring。
	 *
	 * @param s string
	 * @param beginIndex begin index for substring
	 * @param endIndex end index for substring
	 * @return sub string support code point specification.
	 */
	public static String safeSubstring(String s, int beginIndex, int endIndex) {
		String result = s;
		try {
			// Strings without surrogates use the indexes unchanged.
			if (s != null && containsSurrogate(s)) {
				result = s.substring(toCodePointIndex(s, beginIndex), toCodePointIndex(s, endIndex));
			} else if (s != null) {
				result = s.substring(beginIndex, endIndex);
			}
		} catch (StringIndexOutOfBoundsException eSob) {

		}
		return result;
	}

	/**
	 * サロゲートを含む文字列判定。
	 * @param in_s string
	 * @return true if containing surrogate.
	 */
	private static boolean containsSurrogate(String in_s) {
		boolean contains = false;

		for (int i = 0; i < in_s.length(); i++) {
			char c = in_s.charAt(i);
			if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

}
