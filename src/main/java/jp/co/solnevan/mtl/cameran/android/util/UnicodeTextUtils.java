/*
 * Pads UTF-16 surrogate pairs, such as many emoji, with spaces, and strips variation selectors.
 * Both padding methods walk the string one code unit at a time and treat a high-surrogate unit
 * followed by a low-surrogate unit as one pair, consuming both. The dot variant also tracks
 * whether every unit belonged to a pair.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.io.UnsupportedEncodingException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class UnicodeTextUtils {

    /**
     * 引数の文字がUnicodeのサロゲートペア（絵文字等）を含む場合、前後にスペースを挿入する。
     * 
     * @param str
     * @return
     */
    public static String padSurrogatePairs(String str) {
        if (str == null) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            char c2 = 0;
            boolean isSurrogatePair = false;
            
            /**
             * サロゲートペアの判定
             * Unicodeにおけるサロゲートペアの上位サロゲートの範囲は U+D800 から U+DBFF で、
             * HIGH_SURROGATES ブロックと HIGH_PRIVATE_USE_SURROGATES ブロックに対応している。
             */
            if ((getHighSurrogateBlock(c) == Character.UnicodeBlock.HIGH_SURROGATES || getHighSurrogateBlock(c) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES) &&
                    i + 1 < str.length()) {
                c2 = str.charAt(i + 1);
                if (getLowSurrogateBlock(c2) == Character.UnicodeBlock.LOW_SURROGATES) {
                    isSurrogatePair = true;
                    i++;
                }
            }
            
            // A pair is emitted as space, high unit, low unit, space. For "a" + P + "b" the result
            // is "a P b", and two adjacent pairs end up two spaces apart.
            if (isSurrogatePair) {
                sb.append(" ");
            }
            sb.append(c);
            if (c2 != 0) {
                sb.append(c2);
            }
            if (isSurrogatePair) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }
    
    /**
     * サロゲートペアの前後にスペースを挿入し、
     * テキストがサロゲートペアのみの場合は先頭にピリオドを挿入する特殊用途版。
     * 
     * @param s
     * @return
     */
    public static String padSurrogatePairsWithDot(String s) {
        if (s == null) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        // Starts true and is cleared by any unit outside a pair, so an empty string keeps it true
        // and comes back as ".".
        boolean onlySurrogatePairs = true;
        
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            char c2 = 0;
            boolean isSurrogatePair = false;
            
            /**
             * サロゲートペアの判定
             * Unicodeにおけるサロゲートペアの上位サロゲートの範囲は U+D800 から U+DBFF で、
             * HIGH_SURROGATES ブロックと HIGH_PRIVATE_USE_SURROGATES ブロックに対応している。
             */
            if ((getHighSurrogateBlock(c) == Character.UnicodeBlock.HIGH_SURROGATES || getHighSurrogateBlock(c) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES) &&
                    i + 1 < s.length()) {
                c2 = s.charAt(i + 1);
                if (getLowSurrogateBlock(c2) == Character.UnicodeBlock.LOW_SURROGATES) {
                    isSurrogatePair = true;
                    i++;
                }
            }
            
            if (isSurrogatePair) {
                sb.append(" ");
            } else {
                onlySurrogatePairs = false;
            }
            sb.append(c);
            if (isSurrogatePair) {
                sb.append(c2);
                sb.append(" ");
            }
        }
        
        // For text made only of pairs, such as a single pair P, the result is ". P " with the dot
        // in front.
        if (onlySurrogatePairs) {
            sb.insert(0, ".");
        }
        
        return sb.toString();
    }
    
    /**
     * Both block helpers perform the same lookup; which block counts as a match depends only on
     * what the caller compares the result against.
     */
    private static Character.UnicodeBlock getHighSurrogateBlock(char c) {
        return Character.UnicodeBlock.of(c);
    }
    
    private static Character.UnicodeBlock getLowSurrogateBlock(char c) {
        return Character.UnicodeBlock.of(c);
    }
    
    /**
     * バリエーションセレクタを削除する
     * バリエーションセレクタFE0Eと、FE0F
     * UnicodeのバリエーションセレクタAPIは用意されていないが直接bytesにFE0EとFE0Fの
     * bytesを指定すれば削除できる
     */
    public static String removeVariationSelectors(String text) {
        if (text == null) return text;
        
        // Two two-byte arrays are decoded with the "unicode" charset, and every occurrence of each
        // decoded string is removed from text.
        byte[] fe0e_bytes = new byte[2];
        byte[] fe0f_bytes = new byte[2];
        
        fe0e_bytes[0] = (byte)0xFE;
        fe0e_bytes[1] = (byte)0x0E;
        
        fe0f_bytes[0] = (byte)0xFE;
        fe0f_bytes[1] = (byte)0x0F;
        
        try {
            String s1 = new String(fe0e_bytes, "unicode");
            String s2 = new String(fe0f_bytes, "unicode");
                        
            text = text.replace(s1, "");
            text = text.replace(s2, "");
        } catch (UnsupportedEncodingException e) {
            // Both strings are built before any replace, so with an unsupported charset the text
            // is returned unchanged.
            Logger.logException(e);
        }
                
        return text;
    }
}
