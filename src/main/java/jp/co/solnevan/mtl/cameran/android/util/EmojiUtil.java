/*
 * Static helpers that find emoji-like characters in strings and rewrite them. deleteEmoji removes
 * two fixed short sequences. addSpaceEmojiSide and addSpaceAndDotEmojiSide walk the string one
 * char at a time and look for surrogate pairs whose high unit lies in Java's
 * high-private-use-surrogate block. They put SPACE on both sides of each such pair, and the second
 * method also puts ALL_EMOJI_SIGNAL in front when every character was such a pair. isIncludeEmoji
 * rebuilds code points from the chars and asks isEmoji, a fixed table plus one private-use range,
 * stopping at the first match. Nothing is shared between calls; null input comes back as null,
 * except in isIncludeEmoji, which returns false.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.io.UnsupportedEncodingException;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 絵文字用のクラス
 * 
 * 
 */
public class EmojiUtil {

    /** 汎用的なスペース */
    public static final String SPACE = " ";

    /**
     * 絵文字の上位コードか調べる
     * 
     * @param c
     * @return
     */
    private static Character.UnicodeBlock isEmojiHigh(char c) {
        // Returns the Unicode block of the char rather than a boolean. Callers compare it with
        // HIGH_PRIVATE_USE_SURROGATES, which covers only the high units 0xDB80 to 0xDBFF, the ones
        // that encode code points from U+F0000 upward.
        return Character.UnicodeBlock.of(c);
    }

    /**
     * 絵文字下位かどうか調べる
     * 
     * @param c
     * @return
     */
    private static Character.UnicodeBlock isEmojiLow(char c) {
        // Same lookup as isEmojiHigh. Callers compare the result with LOW_SURROGATES, which holds
        // every low unit from 0xDC00 to 0xDFFF, so any low unit completes a pair.
        return Character.UnicodeBlock.of(c);
    }

    /**
     * 絵文字を削除する
     * 
     * @return
     */
    public static String deleteEmoji(String str) {
        // Starts as the input, so a null argument and a failed decode both return the argument
        // unchanged.
        String retStr = str;

        if (str != null) {

            // The two arrays are filled byte by byte and turned into strings below. Their meaning
            // depends entirely on the charset named in the String constructor.
            byte[] emoji1 = new byte[2];
            emoji1[0] = (byte)0xfe;
            emoji1[1] = (byte)0x0e;
            byte[] emoji2 = new byte[2];
            emoji2[0] = (byte)0xfe;
            emoji2[1] = (byte)0x0f;

            try {
                // The charset name is resolved by the runtime. If it is unsupported,
                // UnsupportedEncodingException is thrown before either replacement runs.
                String s1 = new String(emoji1, "unicode");
                String s2 = new String(emoji2, "unicode");

                // String.replace removes every non-overlapping occurrence from left to right. The
                // second call works on the output of the first, so both sequences disappear
                // wherever they occur. A string containing neither comes back equal to the input.
                retStr = str.replace(s1, "");
                retStr = retStr.replace(s2, "");
            } catch (UnsupportedEncodingException e) {
                // On failure the exception is only passed to Logger.a; retStr still holds the original
                // str.
                Logger.logException(e);
            }
        }

        return retStr;
    }

    /**
     * 絵文字に対するスペース処理
     * 
     * @param str
     * @return
     */
    public static String addSpaceEmojiSide(String str) {
        // Null is returned as is. An empty string never enters the loop and yields an empty
        // result.
        String retStr = str;

        if (str != null) {

            StringBuilder sb = new StringBuilder();

            // Walks by UTF-16 char index. The body may advance index one extra step so that a
            // recognised pair is consumed in a single pass.
            for (int index = 0; index < str.length(); index++) {
                char c = str.charAt(index);

                // Holds the following char when the current char is a private-use high unit; the
                // value 0 means no following char was read.
                char pair = 0;
                boolean isPair = false;
                // Only a high unit in the private-use surrogate block can start a pair. Other
                // supplementary characters, such as U+1F363 stored as 0xD83C 0xDF63, are copied
                // through without spaces.
                if (isEmojiHigh(c) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES) {
                    // A high unit in the last position has no successor, so it is copied alone
                    // without reading past the end.
                    if (index + 1 < str.length()) {
                        pair = str.charAt(index + 1);
                        if (isEmojiLow(pair) == Character.UnicodeBlock.LOW_SURROGATES) {
                            // ペアの文字なのでただし、一つ処理するので、もう一つ飛ばす
                            index++;
                            // Marks the two chars as one emoji so that the spaces are written
                            // around both units, never between them.
                            isPair = true;
                        }
                    }
                }

                // 絵文字の場合は左にスペースをつける
                if (isPair) {
                    // Worked example: for a, U+FE000 (units 0xDBB8 0xDC00), b the builder receives
                    // a, space, 0xDBB8, 0xDC00, space, b. Two such emoji in a row therefore end up
                    // separated by two spaces.
                    sb.append(SPACE);
                }
                sb.append(c);
                if (pair != 0) {
                    sb.append(pair);
                }
                // 絵文字の場合は右にスペースをつける
                if (isPair) {
                    sb.append(SPACE);
                }
            }

            // The builder output replaces the input only on the non-null path.
            retStr = sb.toString();
        }

        return retStr;
    }

    /** 絵文字でつかうシグナルData */
    public static final String ALL_EMOJI_SIGNAL = ".";

    /**
     * 絵文字の左右に空白を入れる。全て絵文字の場合は先頭にシグナルを付ける
     * 
     * @param str
     * @return
     */
    public static String addSpaceAndDotEmojiSide(String str) {
        // Null is returned unchanged and gets no signal.
        String retStr = str;

        if (str != null) {

            // Starts true and is cleared by any char that does not begin a recognised pair, so it
            // stays true only if the whole string consisted of such pairs.
            boolean isAllEmoji = true; // 全て絵文字かどうかのフラグ

            StringBuilder sb = new StringBuilder();

            for (int index = 0; index < str.length(); index++) {

                char c = str.charAt(index);

                char pair = 0;
                boolean isPair = false;
                // Uses the same pair test as addSpaceEmojiSide: a private-use high unit followed
                // by any low unit.
                if (isEmojiHigh(c) == Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES) {
                    if (index + 1 < str.length()) {
                        pair = str.charAt(index + 1);
                        if (isEmojiLow(pair) == Character.UnicodeBlock.LOW_SURROGATES) {
                            // ペアの文字なのでただし、一つ処理するので、もう一つ飛ばす
                            index++;
                            isPair = true;
                        }
                    }
                }

                // 絵文字の場合は左にスペースをつける
                if (isPair) {
                    sb.append(SPACE);
                } else {
                    // A single non-pair char anywhere is enough to suppress the signal.
                    isAllEmoji = false;
                }
                sb.append(c);
                // The low unit and the closing space are written only for a recognised pair.
                if (isPair) {
                    sb.append(pair);
                    sb.append(SPACE);
                }
            }

            // An empty string never enters the loop, so the flag stays true and the result is just
            // the signal. Example: one private-use pair alone gives signal, space, pair, space; a
            // followed by a pair gives a, space, pair, space with no signal.
            if (isAllEmoji) {
                // 全て絵文字の場合文字列の頭にシグナルをつける
                sb.insert(0, ALL_EMOJI_SIGNAL);
            }
            // The signal is inserted at index 0 after the whole walk, because only then is it
            // known whether every character was a pair.
            retStr = sb.toString();
        }
        return retStr;
    }

    /**
     * Decides by exact match. Each listed case returns true at once, with no fall-through, and
     * anything unmatched goes on to the private-use range test below. Every call first logs the
     * value as hexadecimal through Logger.warn, so isIncludeEmoji writes one warn line per tested
     * value.
     */
    private static boolean isEmoji(int codePoint) {

        Logger.warn("codePoint:" + String.format("%04X", codePoint));
        // There is no default branch, so an unmatched value leaves the switch and reaches the
        // range check. Values below 0x10000 can match only when isIncludeEmoji passes a single
        // char.
        switch (codePoint) {
            // Example: the char 0x00A9 arrives as code point 0xA9 and returns true here.
            case 0x00A9: // ©
                return true;
            case 0x00AE: // ®
                return true;
            // These three cases lie in the general-punctuation range. Text holding any of them is
            // reported by isIncludeEmoji as containing emoji.
            case 0x2002:
                return true; // ' '
            case 0x2003:
                return true; // ' '
            case 0x2005:
                return true; // ' '
            case 0x203C: // ‼
                return true;
            case 0x2049: // ⁉
                return true;
            case 0x2122: // ™
                return true;
            case 0x2139: // ℹ
                return true;
            case 0x2194: // ↔
                return true;
            case 0x2195: // ↕
                return true;
            case 0x2196: // ↖
                return true;
            case 0x2197: // ↗
                return true;
            case 0x2198: // ↘
                return true;
            case 0x2199: // ↙
                return true;
            case 0x21A9:
                return true; // ↪
            case 0x21AA:
                return true; // ↪
            case 0x231A: // ⌚
                return true;
            case 0x231B: // ⌛
                return true;
            case 0x23E9:
                return true; // ⏩
            case 0x23EA:
                return true; // ⏪
            case 0x23EB:
                return true; // ⏫
            case 0x23EC:
                return true; // ⏬
            case 0x23F0:
                return true; // ⏰
            case 0x23F3:
                return true; // ⏳
            case 0x24C2:
                return true; // Ⓜ
            case 0x25AA:
                return true; // ▪
            case 0x25AB:
                return true; // ▫
            case 0x25B6:
                return true; // ▶
            case 0x25C0:
                return true; // ◀
            case 0x25FB:
                return true; // ◻
            case 0x25FC:
                return true; // ◼
            case 0x25FD:
                return true; // ◽
            case 0x25FE:
                return true; // ◾
            case 0x2600: // ☀
                return true;
            case 0x2601: // ☁
                return true;
            case 0x260E: // ☎
                return true;
            case 0x2611: // ☑
                return true;
            case 0x2614: // ☔
                return true;
            case 0x2615: // ☕
                return true;
            case 0x261D: // ☝
                return true;
            case 0x263A: // ☺
                return true;
            // Consecutive values are still written one case each. A value between listed ones,
            // such as 0x2661, returns false because it is also outside the private range.
            case 0x2648:
                return true; // ♈
            case 0x2649:
                return true; // ♉
            case 0x264A:
                return true; // ♊
            case 0x264B:
                return true; // ♋
            case 0x264C:
                return true; // ♌
            case 0x264D:
                return true; // ♍
            case 0x264E:
                return true; // ♎
            case 0x264F:
                return true; // ♏
            case 0x2650:
                return true; // ♐
            case 0x2651:
                return true; // ♑
            case 0x2652:
                return true; // ♒
            case 0x2653:
                return true; // ♓
            case 0x2660:
                return true; // ♠
            case 0x2663:
                return true; // ♣
            case 0x2665:
                return true; // ♥
            case 0x2666: // ♦
                return true;
            case 0x2668:
                return true; // ♨
            case 0x267B:
                return true; // ♻
            case 0x267F: // ♿
                return true;
            case 0x2693: // ⚓
                return true;
            case 0x26A0:
                return true; // ⚠
            case 0x26A1:
                return true; // ⚡
            // Case order does not affect a switch, so listing 0x26AB before 0x26AA behaves the
            // same as ascending order.
            case 0x26AB:
                return true; // ⚫
            case 0x26AA:
                return true; // ⚪
            case 0x26BD:
                return true; // ⚽
            case 0x26BE: // ⚾
                return true;
            case 0x26C4:
                return true; // ⛄
            case 0x26C5:
                return true; // ⛅
            case 0x26CE:
                return true; // ⛎
            case 0x26D4: // ⛔
                return true;
            case 0x26EA:
                return true; // ⛪
            case 0x26F2:
                return true; // ⛲
            case 0x26F3: // ⛳
                return true;
            case 0x26F5:
                return true; // ⛵
            case 0x26FA: // ⛺
                return true;
            case 0x26FD:
                return true; // ⛽
            case 0x2702:
                return true; // ✂
            case 0x2705: // ✅
                return true;
            case 0x2708:
                return true; // ✈
            case 0x2709:
                return true; // ✉
            case 0x270A: // ✊
                return true;
            case 0x270B: // ✋
                return true;
            case 0x270C:
                return true; // ✌
            case 0x270F:
                return true; // ✏
            case 0x2712:
                return true; // ✒
            case 0x2714:
                return true; // ✔
            case 0x2716:
                return true; // ✖
            case 0x2728: // ✨
                return true;
            case 0x2733:
                return true; // ✳
            case 0x2734:
                return true; // ✴
            case 0x2744: // ❄
                return true;
            case 0x2747:
                return true; // ❇
            case 0x274C: // ❌
                return true;
            case 0x274E:
                return true; // ❎
            case 0x2753: // ❓
                return true;
            case 0x2754: // ❔
                return true;
            case 0x2755: // ❕
                return true;
            case 0x2757: // ❗
                return true;
            case 0x2764: // ❤
                return true;
            case 0x2795: // ➕
                return true;
            case 0x2796: // ➖
                return true;
            case 0x2797: // ➗
                return true;
            case 0x27A1:
                return true; // ➡
            case 0x27B0:
                return true; // ➰
            case 0x2934:
                return true; // ⤴
            case 0x2935: // ⤵
                return true;
            case 0x2B05:
                return true; // ⬅
            case 0x2B06: // ⬆
                return true;
            case 0x2B07:
                return true; // ⬇
            case 0x2B1B:
                return true; // ⬛
            case 0x2B1C:
                return true; // ⬜
            case 0x2B50:
                return true; // ⭐
            case 0x2B55:
                return true; // ⭕
            // 0x3299 is the largest value listed below 0x10000; every later case is a
            // supplementary code point.
            case 0x3030:
                return true; // 〰
            case 0x303D: // 〽
                return true;
            case 0x3297:
                return true; // ㊗
            case 0x3299:
                return true; // ㊙
            // From here every value exceeds 0xFFFF, so no lone char can equal it. These cases
            // match only the code point that isIncludeEmoji builds from a surrogate pair. Example:
            // 0x1F004 is stored as 0xD83C 0xDC04 and is tested when the low unit is reached.
            case 0x1F004:
                return true; // 🀄
            case 0x1F0CF:
                return true; // 🃏
            case 0x1F170:
                return true; // 🅰
            case 0x1F171:
                return true; // 🅱
            case 0x1F17E:
                return true; // 🅾
            case 0x1F17F:
                return true; // 🅿
            case 0x1F18E:
                return true; // 🆎
            case 0x1F191:
                return true; // 🆑
            case 0x1F192:
                return true; // 🆒
            case 0x1F193:
                return true; // 🆓
            case 0x1F194:
                return true; // 🆔
            case 0x1F195:
                return true; // 🆕
            case 0x1F196:
                return true; // 🆖
            case 0x1F197:
                return true; // 🆗
            case 0x1F198:
                return true; // 🆘
            case 0x1F199:
                return true; // 🆙
            case 0x1F19A: // 🆚
                return true;
            // Each regional letter is tested on its own, out of numeric order. A flag made of two
            // letters already returns true on its first letter, because isIncludeEmoji stops at
            // the first match.
            case 0x1F1E8:
                return true; // 🇨
            case 0x1F1F3:
                return true; // 🇳
            case 0x1F1E9:
                return true; // 🇩
            case 0x1F1EA:
                return true; // 🇪
            case 0x1F1F8:
                return true; // 🇸
            case 0x1F1EB:
                return true; // 🇫
            case 0x1F1F7:
                return true; // 🇷
            case 0x1F1EC:
                return true; // 🇬
            case 0x1F1E7:
                return true; // 🇧
            case 0x1F1EE:
                return true; // 🇮
            case 0x1F1F9:
                return true; // 🇹
            case 0x1F1EF:
                return true; // 🇯
            case 0x1F1F5:
                return true; // 🇵
            case 0x1F1F0:
                return true; // 🇰
            case 0x1F1FA:
                return true; // 🇺
            case 0x1F201:
                return true; // 🈁
            case 0x1F202: // 🈂
                return true;
            case 0x1F21A:
                return true; // 🈚
            case 0x1F22F: // 🈯
                return true;
            case 0x1F232:
                return true; // 🈲
            case 0x1F233:
                return true; // 🈳
            case 0x1F234:
                return true; // 🈴
            case 0x1F235:
                return true; // 🈵
            case 0x1F236:
                return true; // 🈶
            case 0x1F237:
                return true; // 🈷
            case 0x1F238:
                return true; // 🈸
            case 0x1F239:
                return true; // 🈹
            case 0x1F23A:
                return true; // 🈺
            case 0x1F250:
                return true; // 🉐
            case 0x1F251:
                return true; // 🉑
            case 0x1F300:
                return true; // 🌀
            case 0x1F301:
                return true; // 🌁
            case 0x1F302: // 🌂
                return true;
            case 0x1F303:
                return true; // 🌃
            case 0x1F304:
                return true; // 🌄
            case 0x1F305: // 🌅
                return true;
            case 0x1F306:
                return true; // 🌆
            case 0x1F307:
                return true; // 🌇
            case 0x1F308:
                return true; // 🌈
            case 0x1F309:
                return true; // 🌉
            case 0x1F30A:
                return true; // 🌊
            case 0x1F30B:
                return true; // 🌋
            case 0x1F30C:
                return true; // 🌌
            case 0x1F30F:
                return true; // 🌏
            case 0x1F311:
                return true; // 🌑
            case 0x1F313:
                return true; // 🌓
            case 0x1F314:
                return true; // 🌔
            case 0x1F315: // 🌕
                return true;
            case 0x1F319: // 🌙
                return true;
            case 0x1F31B:
                return true; // 🌛
            case 0x1F31F:
                return true; // 🌟
            case 0x1F320:
                return true; // 🌠
            case 0x1F330:
                return true; // 🌰
            case 0x1F331: // 🌱
                return true;
            case 0x1F334:
                return true; // 🌴
            case 0x1F335:
                return true; // 🌵
            case 0x1F337:
                return true; // 🌷
            case 0x1F338:
                return true; // 🌸
            case 0x1F339:
                return true; // 🌹
            case 0x1F33A:
                return true; // 🌺
            case 0x1F33B:
                return true; // 🌻
            case 0x1F33C:
                return true; // 🌼
            case 0x1F33D: // 🌽
                return true;
            case 0x1F33E:
                return true; // 🌾
            case 0x1F33F:
                return true; // 🌿
            case 0x1F340:
                return true; // 🍀
            case 0x1F341:
                return true; // 🍁
            case 0x1F342:
                return true; // 🍂
            case 0x1F343: // 🍃
                return true;
            case 0x1F344:
                return true; // 🍄
            case 0x1F345:
                return true; // 🍅
            case 0x1F346:
                return true; // 🍆
            case 0x1F347:
                return true; // 🍇
            case 0x1F348:
                return true; // 🍈
            case 0x1F349:
                return true; // 🍉
            case 0x1F34A:
                return true; // 🍊
            case 0x1F34C:
                return true; // 🍌
            case 0x1F34D:
                return true; // 🍍
            case 0x1F34E:
                return true; // 🍎
            case 0x1F34F:
                return true; // 🍏
            case 0x1F351:
                return true; // 🍑
            case 0x1F352:
                return true; // 🍒
            case 0x1F353: // 🍓
                return true;
            case 0x1F354:
                return true; // 🍔
            case 0x1F355:
                return true; // 🍕
            case 0x1F356:
                return true; // 🍖
            case 0x1F357:
                return true; // 🍗
            case 0x1F358:
                return true; // 🍘
            case 0x1F359:
                return true; // 🍙
            case 0x1F35A:
                return true; // 🍚
            case 0x1F35B: // 🍛
                return true;
            case 0x1F35C:
                return true; // 🍜
            case 0x1F35D:
                return true; // 🍝
            case 0x1F35E:
                return true; // 🍞
            case 0x1F35F:
                return true; // 🍟
            case 0x1F360:
                return true; // 🍠
            case 0x1F361:
                return true; // 🍡
            case 0x1F362:
                return true; // 🍢
            case 0x1F363:
                return true; // 🍣
            case 0x1F364: // 🍤
                return true;
            case 0x1F365: // 🍥
                return true;
            case 0x1F366:
                return true; // 🍦
            case 0x1F367:
                return true; // 🍧
            case 0x1F368:
                return true; // 🍨
            case 0x1F369:
                return true; // 🍩
            case 0x1F36A:
                return true; // 🍪
            case 0x1F36B:
                return true; // 🍫
            case 0x1F36C:
                return true; // 🍬
            case 0x1F36D:
                return true; // 🍭
            case 0x1F36E:
                return true; // 🍮
            case 0x1F36F:
                return true; // 🍯
            case 0x1F370: // 🍰
                return true;
            case 0x1F371:
                return true; // 🍱
            case 0x1F372:
                return true; // 🍲
            case 0x1F373:
                return true; // 🍳
            case 0x1F374: // 🍴
                return true;
            case 0x1F375:
                return true; // 🍵
            case 0x1F376:
                return true; // 🍶
            case 0x1F377: // 🍷
                return true;
            case 0x1F378:
                return true; // 🍸
            case 0x1F379:
                return true; // 🍹
            case 0x1F37A: // 🍺
                return true;
            case 0x1F37B:
                return true; // 🍻
            case 0x1F380:
                return true; // 🎀
            case 0x1F381:
                return true; // 🎁
            case 0x1F382:
                return true; // 🎂
            case 0x1F383:
                return true; // 🎃
            case 0x1F384:
                return true; // 🎄
            case 0x1F385:
                return true; // 🎅
            case 0x1F386:
                return true; // 🎆
            case 0x1F387: // 🎇
                return true;
            case 0x1F388:
                return true; // 🎈
            case 0x1F389:
                return true; // 🎉
            case 0x1F38A:
                return true; // 🎊
            case 0x1F38B:
                return true; // 🎋
            case 0x1F38C:
                return true; // 🎌
            case 0x1F38D:
                return true; // 🎍
            case 0x1F38E:
                return true; // 🎎
            case 0x1F38F:
                return true; // 🎏
            case 0x1F390:
                return true; // 🎐
            case 0x1F391:
                return true; // 🎑
            case 0x1F392:
                return true; // 🎒
            case 0x1F393:
                return true; // 🎓
            case 0x1F3A0:
                return true; // 🎠
            case 0x1F3A1:
                return true; // 🎡
            case 0x1F3A2:
                return true; // 🎢
            case 0x1F3A3:
                return true; // 🎣
            case 0x1F3A4: // 🎤
                return true;
            case 0x1F3A5:
                return true; // 🎥
            case 0x1F3A6:
                return true; // 🎦
            case 0x1F3A7:
                return true; // 🎧
            case 0x1F3A8:
                return true; // 🎨
            case 0x1F3A9:
                return true; // 🎩
            case 0x1F3AA:
                return true; // 🎪
            case 0x1F3AB:
                return true; // 🎫
            case 0x1F3AC:
                return true; // 🎬
            case 0x1F3AD:
                return true; // 🎭
            case 0x1F3AE:
                return true; // 🎮
            case 0x1F3AF:
                return true; // 🎯
            case 0x1F3B0: // 🎰
                return true;
            case 0x1F3B1:
                return true; // 🎱
            case 0x1F3B2:
                return true; // 🎲
            case 0x1F3B3:
                return true; // 🎳
            case 0x1F3B4:
                return true; // 🎴
            case 0x1F3B5:
                return true; // 🎵
            case 0x1F3B6:
                return true; // 🎶
            case 0x1F3B7:
                return true; // 🎷
            case 0x1F3B8:
                return true; // 🎸
            case 0x1F3B9:
                return true; // 🎹
            case 0x1F3BA:
                return true; // 🎺
            case 0x1F3BB:
                return true; // 🎻
            case 0x1F3BC:
                return true; // 🎼
            case 0x1F3BD:
                return true; // 🎽
            case 0x1F3BE:
                return true; // 🎾
            case 0x1F3BF:
                return true; // 🎿
            case 0x1F3C0:
                return true; // 🏀
            case 0x1F3C1:
                return true; // 🏁
            case 0x1F3C2:
                return true; // 🏂
            case 0x1F3C3:
                return true; // 🏃
            case 0x1F3C4:
                return true; // 🏄
            case 0x1F3C6:
                return true; // 🏆
            case 0x1F3C8:
                return true; // 🏈
            case 0x1F3CA:
                return true; // 🏊
            case 0x1F3E0:
                return true; // 🏠
            case 0x1F3E1:
                return true; // 🏡
            case 0x1F3E2:
                return true; // 🏢
            case 0x1F3E3:
                return true; // 🏣
            case 0x1F3E5:
                return true; // 🏥
            case 0x1F3E6:
                return true; // 🏦
            case 0x1F3E7:
                return true; // 🏧
            case 0x1F3E8:
                return true; // 🏨
            case 0x1F3E9:
                return true; // 🏩
            case 0x1F3EA:
                return true; // 🏪
            case 0x1F3EB:
                return true; // 🏫
            case 0x1F3EC:
                return true; // 🏬
            case 0x1F3ED:
                return true; // 🏭
            case 0x1F3EE:
                return true; // 🏮
            case 0x1F3EF:
                return true; // 🏯
            case 0x1F3F0:
                return true; // 🏰
            // Values between 0x1F3F0 and 0x1F40C are not listed and return false.
            case 0x1F40C:
                return true; // 🐌
            case 0x1F40D:
                return true; // 🐍
            case 0x1F40E:
                return true; // 🐎
            case 0x1F411:
                return true; // 🐑
            case 0x1F412:
                return true; // 🐒
            case 0x1F414:
                return true; // 🐔
            case 0x1F417: // 🐗
                return true;
            case 0x1F418:
                return true; // 🐘
            case 0x1F419:
                return true; // 🐙
            case 0x1F41A:
                return true; // 🐚
            case 0x1F41B:
                return true; // 🐛
            case 0x1F41C:
                return true; // 🐜
            case 0x1F41D:
                return true; // 🐝
            case 0x1F41E:
                return true; // 🐞
            case 0x1F41F:
                return true; // 🐟
            case 0x1F420:
                return true; // 🐠
            case 0x1F421:
                return true; // 🐡
            case 0x1F422:
                return true; // 🐢
            case 0x1F423:
                return true; // 🐣
            case 0x1F424:
                return true; // 🐤
            case 0x1F425:
                return true; // 🐥
            case 0x1F426:
                return true; // 🐦
            case 0x1F427:
                return true; // 🐧
            case 0x1F428:
                return true; // 🐨
            case 0x1F429:
                return true; // 🐩
            case 0x1F42B:
                return true; // 🐫
            case 0x1F42C:
                return true; // 🐬
            case 0x1F42D:
                return true; // 🐭
            case 0x1F42E: // 🐮
                return true;
            case 0x1F42F:
                return true; // 🐯
            case 0x1F430:
                return true; // 🐰
            case 0x1F431:
                return true; // 🐱
            case 0x1F432:
                return true; // 🐲
            case 0x1F433:
                return true; // 🐳
            case 0x1F434:
                return true; // 🐴
            case 0x1F435:
                return true; // 🐵
            case 0x1F436:
                return true; // 🐶
            case 0x1F437:
                return true; // 🐷
            case 0x1F438:
                return true; // 🐸
            case 0x1F439:
                return true; // 🐹
            case 0x1F43A:
                return true; // 🐺
            case 0x1F43B:
                return true; // 🐻
            case 0x1F43C:
                return true; // 🐼
            case 0x1F43D:
                return true; // 🐽
            case 0x1F43E: // 🐾
                return true;
            case 0x1F440:
                return true; // 👀
            case 0x1F442:
                return true; // 👂
            case 0x1F443: // 👃
                return true;
            case 0x1F444:
                return true; // 👄
            case 0x1F445:
                return true; // 👅
            case 0x1F446:
                return true; // 👆
            case 0x1F447:
                return true; // 👇
            case 0x1F448:
                return true; // 👈
            case 0x1F449:
                return true; // 👉
            case 0x1F44A:
                return true; // 👊
            case 0x1F44B:
                return true; // 👋
            case 0x1F44C:
                return true; // 👌
            case 0x1F44D:
                return true; // 👍
            case 0x1F44E: // 👎
                return true;
            case 0x1F44F:
                return true; // 👏
            case 0x1F450:
                return true; // 👐
            case 0x1F451:
                return true; // 👑
            case 0x1F452:
                return true; // 👒
            case 0x1F453:
                return true; // 👓
            case 0x1F454:
                return true; // 👔
            case 0x1F455:
                return true; // 👕
            case 0x1F456:
                return true; // 👖
            case 0x1F457:
                return true; // 👗
            case 0x1F458:
                return true; // 👘
            case 0x1F459:
                return true; // 👙
            case 0x1F45A:
                return true; // 👚
            case 0x1F45B:
                return true; // 👛
            case 0x1F45C:
                return true; // 👜
            case 0x1F45D:
                return true; // 👝
            case 0x1F45E:
                return true; // 👞
            case 0x1F45F:
                return true; // 👟
            case 0x1F460:
                return true; // 👠
            case 0x1F461:
                return true; // 👡
            case 0x1F462:
                return true; // 👢
            case 0x1F463:
                return true; // 👣
            case 0x1F464:
                return true; // 👤
            case 0x1F466:
                return true; // 👦
            case 0x1F467:
                return true; // 👧
            case 0x1F468:
                return true; // 👨
            case 0x1F469:
                return true; // 👩
            case 0x1F46A:
                return true; // 👪
            case 0x1F46B:
                return true; // 👫
            case 0x1F46E:
                return true; // 👮
            case 0x1F46F:
                return true; // 👯
            case 0x1F470:
                return true; // 👰
            case 0x1F471:
                return true; // 👱
            case 0x1F472:
                return true; // 👲
            case 0x1F473:
                return true; // 👳
            case 0x1F474:
                return true; // 👴
            case 0x1F475:
                return true; // 👵
            case 0x1F476:
                return true; // 👶
            case 0x1F477:
                return true; // 👷
            case 0x1F478:
                return true; // 👸
            case 0x1F479:
                return true; // 👹
            case 0x1F47A:
                return true; // 👺
            case 0x1F47B:
                return true; // 👻
            case 0x1F47C:
                return true; // 👼
            case 0x1F47D:
                return true; // 👽
            case 0x1F47E:
                return true; // 👾
            case 0x1F47F:
                return true; // 👿
            case 0x1F480:
                return true; // 💀
            case 0x1F481:
                return true; // 💁
            case 0x1F482: // 💂
                return true;
            case 0x1F483: // 💃
                return true;
            case 0x1F484:
                return true; // 💄
            case 0x1F485:
                return true; // 💅
            case 0x1F486:
                return true; // 💆
            case 0x1F487:
                return true; // 💇
            case 0x1F488:
                return true; // 💈
            case 0x1F489:
                return true; // 💉
            case 0x1F48A:
                return true; // 💊
            case 0x1F48B:
                return true; // 💋
            case 0x1F48C:
                return true; // 💌
            case 0x1F48D:
                return true; // 💍
            case 0x1F48E:
                return true; // 💎
            case 0x1F48F:
                return true; // 💏
            case 0x1F490:
                return true; // 💐
            case 0x1F491:
                return true; // 💑
            case 0x1F492:
                return true; // 💒
            case 0x1F493:
                return true; // 💓
            case 0x1F494: // 💔
                return true;
            case 0x1F495: // 💕
                return true;
            case 0x1F496: // 💖
                return true;
            case 0x1F497: // 💗
                return true;
            case 0x1F498:
                return true; // 💘
            case 0x1F499:
                return true; // 💙
            case 0x1F49A:
                return true; // 💚
            case 0x1F49B:
                return true; // 💛
            case 0x1F49C:
                return true; // 💜
            case 0x1F49D:
                return true; // 💝
            case 0x1F49E:
                return true; // 💞
            case 0x1F49F:
                return true; // 💟
            case 0x1F4A0:
                return true; // 💠
            case 0x1F4A1:
                return true; // 💡
            case 0x1F4A2:
                return true; // 💢
            case 0x1F4A3:
                return true; // 💣
            case 0x1F4A4:
                return true; // 💤
            case 0x1F4A5:
                return true; // 💥
            case 0x1F4A6:
                return true; // 💦
            case 0x1F4A7:
                return true; // 💧
            case 0x1F4A8: // 💨
                return true;
            case 0x1F4A9:
                return true; // 💩
            case 0x1F4AA:
                return true; // 💪
            case 0x1F4AB:
                return true; // 💫
            case 0x1F4AC:
                return true; // 💬
            case 0x1F4AE:
                return true; // 💮
            case 0x1F4AF:
                return true; // 💯
            case 0x1F4B0:
                return true; // 💰
            case 0x1F4B1:
                return true; // 💱
            case 0x1F4B2:
                return true; // 💲
            case 0x1F4B3:
                return true; // 💳
            case 0x1F4B4: // 💴
                return true;
            case 0x1F4B5:
                return true; // 💵
            case 0x1F4B8:
                return true; // 💸
            case 0x1F4B9:
                return true; // 💹
            case 0x1F4BA:
                return true; // 💺
            case 0x1F4BB:
                return true; // 💻
            case 0x1F4BC:
                return true; // 💼
            case 0x1F4BD:
                return true; // 💽
            case 0x1F4BE:
                return true; // 💾
            case 0x1F4BF:
                return true; // 💿
            case 0x1F4C0:
                return true; // 📀
            case 0x1F4C1:
                return true; // 📁
            case 0x1F4C2:
                return true; // 📂
            case 0x1F4C3:
                return true; // 📃
            case 0x1F4C4:
                return true; // 📄
            case 0x1F4C5:
                return true; // 📅
            case 0x1F4C6:
                return true; // 📆
            case 0x1F4C7:
                return true; // 📇
            case 0x1F4C8:
                return true; // 📈
            case 0x1F4C9: // 📉
                return true;
            case 0x1F4CA:
                return true; // 📊
            case 0x1F4CB:
                return true; // 📋
            case 0x1F4CC:
                return true; // 📌
            case 0x1F4CD: // 📍
                return true;
            case 0x1F4CE:
                return true; // 📎
            case 0x1F4CF:
                return true; // 📏
            case 0x1F4D0:
                return true; // 📐
            case 0x1F4D1:
                return true; // 📑
            case 0x1F4D2:
                return true; // 📒
            case 0x1F4D3:
                return true; // 📓
            case 0x1F4D4: // 📔
                return true;
            case 0x1F4D5:
                return true; // 📕
            case 0x1F4D6:
                return true; // 📖
            case 0x1F4D7:
                return true; // 📗
            case 0x1F4D8:
                return true; // 📘
            case 0x1F4D9:
                return true; // 📙
            case 0x1F4DA:
                return true; // 📚
            case 0x1F4DB:
                return true; // 📛
            case 0x1F4DC:
                return true; // 📜
            case 0x1F4DD:
                return true; // 📝
            case 0x1F4DE:
                return true; // 📞
            case 0x1F4DF:
                return true; // 📟
            case 0x1F4E0:
                return true; // 📠
            case 0x1F4E1:
                return true; // 📡
            case 0x1F4E2:
                return true; // 📢
            case 0x1F4E3:
                return true; // 📣
            case 0x1F4E4:
                return true; // 📤
            case 0x1F4E5:
                return true; // 📥
            case 0x1F4E6:
                return true; // 📦
            case 0x1F4E7:
                return true; // 📧
            case 0x1F4E8:
                return true; // 📨
            case 0x1F4E9:
                return true; // 📩
            case 0x1F4EA:
                return true; // 📪
            case 0x1F4EB:
                return true; // 📫
            case 0x1F4EE:
                return true; // 📮
            case 0x1F4F0:
                return true; // 📰
            case 0x1F4F1:
                return true; // 📱
            case 0x1F4F2:
                return true; // 📲
            case 0x1F4F3:
                return true; // 📳
            case 0x1F4F4:
                return true; // 📴
            case 0x1F4F6:
                return true; // 📶
            case 0x1F4F7:
                return true; // 📷
            case 0x1F4F9:
                return true; // 📹
            case 0x1F4FA:
                return true; // 📺
            case 0x1F4FB:
                return true; // 📻
            case 0x1F4FC:
                return true; // 📼
            case 0x1F503:
                return true; // 🔃
            case 0x1F50A:
                return true; // 🔊
            case 0x1F50B:
                return true; // 🔋
            case 0x1F50C:
                return true; // 🔌
            case 0x1F50D:
                return true; // 🔍
            case 0x1F50E:
                return true; // 🔎
            case 0x1F50F:
                return true; // 🔏
            case 0x1F510:
                return true; // 🔐
            case 0x1F511:
                return true; // 🔑
            case 0x1F512:
                return true; // 🔒
            case 0x1F513:
                return true; // 🔓
            case 0x1F514:
                return true; // 🔔
            case 0x1F516:
                return true; // 🔖
            case 0x1F517:
                return true; // 🔗
            case 0x1F518:
                return true; // 🔘
            case 0x1F519:
                return true; // 🔙
            case 0x1F51A:
                return true; // 🔚
            case 0x1F51B:
                return true; // 🔛
            case 0x1F51C:
                return true; // 🔜
            case 0x1F51D:
                return true; // 🔝
            case 0x1F51E:
                return true; // 🔞
            case 0x1F51F: // 🔟
                return true;
            case 0x1F520:
                return true; // 🔠
            case 0x1F521:
                return true; // 🔡
            case 0x1F522:
                return true; // 🔢
            case 0x1F523:
                return true; // 🔣
            case 0x1F524:
                return true; // 🔤
            case 0x1F525:
                return true; // 🔥
            case 0x1F526:
                return true; // 🔦
            case 0x1F527:
                return true; // 🔧
            case 0x1F528: // 🔨
                return true;
            case 0x1F529:
                return true; // 🔩
            case 0x1F52A:
                return true; // 🔪
            case 0x1F52B:
                return true; // 🔫
            case 0x1F52E:
                return true; // 🔮
            case 0x1F52F:
                return true; // 🔯
            case 0x1F530:
                return true; // 🔰
            case 0x1F531:
                return true; // 🔱
            case 0x1F532:
                return true; // 🔲
            case 0x1F533:
                return true; // 🔳
            case 0x1F534:
                return true; // 🔴
            case 0x1F535:
                return true; // 🔵
            case 0x1F536:
                return true; // 🔶
            case 0x1F537:
                return true; // 🔷
            case 0x1F538:
                return true; // 🔸
            case 0x1F539:
                return true; // 🔹
            case 0x1F53A:
                return true; // 🔺
            case 0x1F53B:
                return true; // 🔻
            case 0x1F53C:
                return true; // 🔼
            case 0x1F53D:
                return true; // 🔽
            case 0x1F550:
                return true; // 🕐
            case 0x1F551:
                return true; // 🕑
            case 0x1F552:
                return true; // 🕒
            case 0x1F553:
                return true; // 🕓
            case 0x1F554:
                return true; // 🕔
            case 0x1F555:
                return true; // 🕕
            case 0x1F556:
                return true; // 🕖
            case 0x1F557:
                return true; // 🕗
            case 0x1F558:
                return true; // 🕘
            case 0x1F559:
                return true; // 🕙
            case 0x1F55A:
                return true; // 🕚
            case 0x1F55B:
                return true; // 🕛
            case 0x1F5FB:
                return true; // 🗻
            case 0x1F5FC:
                return true; // 🗼
            case 0x1F5FD:
                return true; // 🗽
            case 0x1F5FE:
                return true; // 🗾
            case 0x1F5FF:
                return true; // 🗿
            // 0x1F600 is not listed and returns false. The face values start at 0x1F601 and skip
            // some values, for example 0x1F607 and 0x1F608.
            case 0x1F601:
                return true; // 😁
            case 0x1F602:
                return true; // 😂
            case 0x1F603:
                return true; // 😃
            case 0x1F604:
                return true; // 😄
            case 0x1F605:
                return true; // 😅
            case 0x1F606:
                return true; // 😆
            case 0x1F609:
                return true; // 😉
            case 0x1F60A:
                return true; // 😊
            case 0x1F60B:
                return true; // 😋
            case 0x1F60C:
                return true; // 😌
            case 0x1F60D:
                return true; // 😍
            case 0x1F60F:
                return true; // 😏
            case 0x1F612:
                return true; // 😒
            case 0x1F613: // 😓
                return true;
            case 0x1F614:
                return true; // 😔
            case 0x1F616:
                return true; // 😖
            case 0x1F618:
                return true; // 😘
            case 0x1F61A:
                return true; // 😚
            case 0x1F61C:
                return true; // 😜
            case 0x1F61D:
                return true; // 😝
            case 0x1F61E:
                return true; // 😞
            case 0x1F620:
                return true; // 😠
            case 0x1F621:
                return true; // 😡
            case 0x1F622:
                return true; // 😢
            case 0x1F623:
                return true; // 😣
            case 0x1F624:
                return true; // 😤
            case 0x1F625:
                return true; // 😥
            case 0x1F628:
                return true; // 😨
            case 0x1F629:
                return true; // 😩
            case 0x1F62A:
                return true; // 😪
            case 0x1F62B:
                return true; // 😫
            case 0x1F62D:
                return true; // 😭
            case 0x1F630:
                return true; // 😰
            case 0x1F631:
                return true; // 😱
            case 0x1F632:
                return true; // 😲
            case 0x1F633:
                return true; // 😳
            case 0x1F635:
                return true; // 😵
            case 0x1F637:
                return true; // 😷
            case 0x1F638:
                return true; // 😸
            case 0x1F639: // 😹
                return true;
            case 0x1F63A:
                return true; // 😺
            case 0x1F63B:
                return true; // 😻
            case 0x1F63C:
                return true; // 😼
            case 0x1F63D: // 😽
                return true;
            case 0x1F63E: // 😾
                return true;
            case 0x1F63F:
                return true; // 😿
            case 0x1F640:
                return true; // 🙀
            case 0x1F645:
                return true; // 🙅
            case 0x1F646:
                return true; // 🙆
            case 0x1F647:
                return true; // 🙇
            case 0x1F648:
                return true; // 🙈
            case 0x1F649:
                return true; // 🙉
            case 0x1F64A:
                return true; // 🙊
            case 0x1F64B:
                return true; // 🙋
            case 0x1F64C:
                return true; // 🙌
            case 0x1F64D:
                return true; // 🙍
            case 0x1F64E:
                return true; // 🙎
            case 0x1F64F:
                return true; // 🙏
            case 0x1F680:
                return true; // 🚀
            case 0x1F683: // 🚃
                return true;
            case 0x1F684: // 🚄
                return true;
            case 0x1F685: // 🚅
                return true;
            case 0x1F687:
                return true; // 🚇
            case 0x1F689:
                return true; // 🚉
            case 0x1F68C: // 🚌
                return true;
            case 0x1F68F:
                return true; // 🚏
            case 0x1F691:
                return true; // 🚑
            case 0x1F692:
                return true; // 🚒
            case 0x1F693:
                return true; // 🚓
            case 0x1F695:
                return true; // 🚕
            case 0x1F697:
                return true; // 🚗
            case 0x1F699:
                return true; // 🚙
            case 0x1F69A:
                return true; // 🚚
            case 0x1F6A2:
                return true; // 🚢
            case 0x1F6A4:
                return true; // 🚤
            case 0x1F6A5: // 🚥
                return true;
            case 0x1F6A7: // 🚧
                return true;
            case 0x1F6A8: // 🚨
                return true;
            case 0x1F6A9:
                return true; // 🚩
            case 0x1F6AA:
                return true; // 🚪
            case 0x1F6AB: // 🚫
                return true;
            case 0x1F6AC: // 🚬
                return true;
            case 0x1F6AD:
                return true; // 🚭
            case 0x1F6B2:
                return true; // 🚲
            case 0x1F6B6:
                return true; // 🚶
            case 0x1F6B9:
                return true; // 🚹
            case 0x1F6BA: // 🚺
                return true;
            case 0x1F6BB:
                return true; // 🚻
            case 0x1F6BC:
                return true; // 🚼
            case 0x1F6BD:
                return true; // 🚽
            case 0x1F6BE:
                return true; // 🚾
            // 0x1F6C0 is the highest value in the table. Any larger code point is decided only by
            // the range test below.
            case 0x1F6C0:
                return true; // 🛀
        }

        // 私用領域に割り当てられた絵文字
        if ((0xFE000 <= codePoint && codePoint <= 0xFF8FF)) {
            return true;
        }

        // Reached for every value that is neither listed nor in the range, including lone
        // surrogate units.
        return false;
    }

    /**
     * 絵文字が含まれているかどうかのチェック
     * 
     * @param str
     * @return
     */
    public static boolean isIncludeEmoji(String str) {

        boolean retIsEmoji = false;
        // Null and empty both return false without entering the loop.
        if (str != null && !str.isEmpty()) {
            char[] chars = str.toCharArray();

            // Kept across iterations. A low unit without a valid high unit before it leaves the
            // previous value in place, and that value is tested again.
            int codePoint = 0;
            for (int index = 0; index < chars.length; index++) {
                // A high unit takes the else branch and is tested on its own. It never matches,
                // because no listed value and no part of the range lies in 0xD800 to 0xDFFF, so a
                // pair is really tested at its low unit. Example: 0xD83C then 0xDF63 first tests
                // 0xD83C (false) and then 0x1F363 (true).
                if (Character.isLowSurrogate(chars[index])) {
                    // index > 0 keeps the look-back inside the array, and isSurrogatePair checks
                    // that the previous char really is a high unit.
                    if (index > 0 && Character.isSurrogatePair(chars[index - 1], chars[index])) {
                        // ここで絵文字の可能性が高い
                        codePoint = Character.toCodePoint(chars[index - 1], chars[index]);
                    }
                } else {
                    // A BMP char is its own code point.
                    codePoint = chars[index];
                }
                // Logs the decimal value of every tested code point, in addition to the hex line
                // that isEmoji writes.
                Logger.debug("", "codePoint :" + codePoint);
                // A value of 0 comes from a NUL char or from a low unit at index 0 with nothing
                // before it; both are skipped.
                if (codePoint != 0) {
                    if (isEmoji(codePoint)) {
                        retIsEmoji = true;
                        // Stops at the first match, so later chars are neither tested nor logged.
                        break;
                    }
                }
            }
        }
        return retIsEmoji;
    }
}
