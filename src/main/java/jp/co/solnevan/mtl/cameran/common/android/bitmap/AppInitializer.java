/*
 * Encrypts strings with AES in CBC mode into lowercase hex, and turns that hex back into text,
 * optionally retrying through the older decryptLegacy. The AES key is kept in three places: a
 * static cache, a file path from getKeyFileName, and a Base64 string under "key" in the private
 * preferences named ".k". Each cipher call gets its key from getKey, which tries the cache, then
 * syncKey to reconcile file and preferences, then generates a new 128-bit key stored in both. All
 * members are static, so every caller shares one key state.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;
import calvizo.core.exception.CoreException;

/**
 * 文字列の暗号化・復号化と暗号鍵の管理を行う.
 */
public abstract class AppInitializer {
    // フィールド
    /** 初期化ベクトル */
    private static final byte[] ivBytes = {
        0x6a, 0x77, 0x61, 0x6d, 0x68, 0x7a, 0x6b, 0x74,
        0x70, 0x67, 0x62, 0x63, 0x79, 0x74, 0x72, 0x75};
    /** キャッシュした暗号鍵 */
    private static byte[] cachedKey = null;

    /**
     * 暗号鍵ファイル名を取得する.
     *
     * @return 暗号鍵ファイル名
     */
    private static String getKeyFileName() {
        // The file name ".k" is the same name getPrefs uses for the preference file; the directory
        // part comes from StorageConfig.
        return FileUtil.externalSubPath(StorageConfig.getDirectoryName(), ".k");
    }

    // 独自メソッド
    /**
     * 文字列を暗号化する.
     *
     * @param value 暗号化文字列
     * @return 暗号化後文字列
     * @throws CoreException 例外
     */
    public static String encrypt(Context context, String value) throws CoreException {
        String result = value;
        // A value StringUtil.isEmpty accepts is returned unchanged and the key is never looked up;
        // otherwise getKey may create a key as a side effect.
        if (!StringUtil.isEmpty(result)) {
            try {
                // Encrypt and decrypt must use the same fixed ivBytes for a round trip to succeed.
                Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                        getKey(context), "AES"), new IvParameterSpec(ivBytes));
                // PKCS5 padding rounds up to the next 16-byte block, always adding at least one
                // byte: 5 input bytes give 16 cipher bytes and 32 hex chars, 16 input bytes give
                // 32 cipher bytes and 64 chars.
                result = bytesToHex(ci.doFinal(StringUtil.stringToBytes(value)));
            } catch (NoSuchAlgorithmException e) {
                // Each checked cipher failure is rethrown as CoreException carrying only the
                // message; the cause is not chained.
                throw new CoreException(e.getMessage());
            } catch (NoSuchPaddingException e) {
                throw new CoreException(e.getMessage());
            } catch (InvalidKeyException e) {
                throw new CoreException(e.getMessage());
            } catch (IllegalBlockSizeException e) {
                throw new CoreException(e.getMessage());
            } catch (BadPaddingException e) {
                throw new CoreException(e.getMessage());
            } catch (InvalidAlgorithmParameterException e) {
                throw new CoreException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 文字列を復号化する.
     *
     * @param value 復号化文字列
     * @param fallback ECB復号化移行処理を許可するか
     * @param isStrict 復号結果に置換文字(U+FFFD)を含む場合に失敗とするか
     * @return 復号化後文字列
     * @throws CoreException 例外
     */
    public static String decrypt(Context context,
            String value, boolean fallback, boolean isStrict) throws CoreException {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
                ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        getKey(context), "AES"), new IvParameterSpec(ivBytes));
                // A bad hex pair throws CoreException from hexToBytes inside this try, so it is
                // handled by the catch below like any cipher failure.
                result = StringUtil.bytesToString(ci.doFinal(hexToBytes(value)));

                // With isStrict, a decoded string holding U+FFFD is treated as a failed decryption
                // and sent to the catch.
                if (isStrict && result.contains("\uFFFD")) {
                    throw new IllegalStateException();
                }
            } catch (Exception e) {
                // The catch takes every Exception, including the IllegalStateException above. With
                // fallback the same hex is decrypted again by decryptLegacy, whose own failure
                // propagates; without it the cause's message is rethrown as CoreException.
                if (fallback) {
                    result = decryptLegacy(context, value);
                } else {
                    throw new CoreException(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Key同期処理.
     *
     * @param context Activity
     */
    public static void syncKey(Context context) {
        // Reconciles the key file with the preference copy, then sets cachedKey to the result,
        // which is null when neither source yields a non-empty key.
        final String fileName = getKeyFileName();
        byte[] fileKey = FileUtil.readBytesQuietly(fileName);
        byte[] storedKey = readSavedKey(context);
        boolean fileKeyIsValid = isValidKey(fileKey);
        boolean storedKeyIsValid = isValidKey(storedKey);

        if (fileKeyIsValid && storedKeyIsValid) {
            boolean matching = fileKey == storedKey;
            if (!matching) {
                saveKey(context, fileKey);
            }
        } else if (fileKeyIsValid && !storedKeyIsValid) {
            // Only the file holds a key, so it is copied into preferences.
            saveKey(context, fileKey);
        } else if (!fileKeyIsValid && storedKeyIsValid) {
            // Only preferences hold a key, so it is appended to the key file and used.
            FileUtil.appendBytesQuietly(fileName, storedKey);
            fileKey = storedKey;
        } else {
            // Neither source held a key: the file is read once more and, if it now yields bytes,
            // they are saved to preferences.
            fileKey = FileUtil.readBytesQuietly(fileName);
            if (isValidKey(fileKey)) {
                saveKey(context, fileKey);
            }
        }

        // cachedKey is overwritten on every call, so any key cached earlier is replaced.
        cachedKey = fileKey;
    }

    /**
     * 暗号鍵を保存.
     *
     * @param context Activity
     * @param key byte[]
     */
    private static void saveKey(Context context, byte[] key) {
        // A null or empty key stores null, which SharedPreferences treats as removing "key", so
        // readSavedKey then returns null. commit() writes synchronously before returning.
        String decoded = isValidKey(key) ? Base64.encodeToString(key, Base64.DEFAULT) : null;
        SharedPreferences pref = getPrefs(context);
        pref.edit().putString("key", decoded).commit();
    }

    /**
     * 暗号鍵が正しいか.
     *
     * @param key byte[]
     * @return boolean
     */
    private static boolean isValidKey(byte[] key) {
        // Any non-null, non-empty array passes; the length is not compared with the 16 bytes
        // generateKey produces.
        return key != null && key.length > 0;
    }

    /**
     * 16進文字列をバイト配列に変換処理.
     *
     * @param value 16進文字列
     * @return バイト配列
     * @throws CoreException 例外
     */
    private static byte[] hexToBytes(String value) throws CoreException {
        // Two chars make one byte and an odd trailing char is dropped: "0aff1" has length 5,
        // giving 2 bytes, 0x0a and 0xff (the int 255 narrowed to -1).
        byte[] result = new byte[value.length() / 2];
        int start = 0;
        for (int i = 0; i < result.length; i++) {
            try {
                int end = start + 2;
                result[i] = (byte) Integer.parseInt(value.substring(start, end), 16);
                start += 2;
            } catch (NumberFormatException e) {
                Logger.logException(e);
                // A non-hex pair such as "zz" is logged and rethrown as CoreException.
                throw new CoreException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 文字列を復号化する.(ECBモード).
     *
     * @deprecated
     * @param value 復号化文字列
     * @return 復号化後文字列
     * @throws CoreException 例外
     */
    @Deprecated
    public static String decryptLegacy(Context context, String value) throws CoreException {
        String result = value;
        if (!StringUtil.isEmpty(result)) {
            try {
                // Plain "AES" leaves mode and padding to the provider's default and takes no IV,
                // unlike the CBC transformation encrypt uses.
                Cipher ci = Cipher.getInstance("AES");
                ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                        getKey(context), "AES"));
                result = StringUtil.bytesToString(ci.doFinal(hexToBytes(value)));
            } catch (NoSuchAlgorithmException e) {
                throw new CoreException(e.getMessage());
            } catch (NoSuchPaddingException e) {
                throw new CoreException(e.getMessage());
            } catch (InvalidKeyException e) {
                throw new CoreException(e.getMessage());
            } catch (IllegalBlockSizeException e) {
                throw new CoreException(e.getMessage());
            } catch (BadPaddingException e) {
                throw new CoreException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 16進文字列に変換処理.
     *
     * @param data バイト配列
     * @return 16進文字列
     */
    private static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(128);
        for (byte b : data) {
            // Masking with 0xff turns the signed byte into 0 to 255 so negatives format correctly:
            // byte -1 becomes 255, written "ff", and 10 becomes "0a".
            sb.append(String.format("%02x", Integer.valueOf(b & 0xff)));
        }
        return sb.toString();
    }

    /**
     * 暗号鍵を削除して再生成する.
     *
     * @param context Activity
     */
    public static void ensureKey(Context context) {
        // Errors from key generation are logged and swallowed. The new key is not cached here;
        // when clearKey succeeded cachedKey stays null, and the next getKey reloads it through
        // syncKey.
        try {
            clearKey(context);
            generateKey(context);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * 暗号鍵を削除.
     *
     * @param context Activity
     * @return boolean
     */
    public static boolean clearKey(Context context) {
        // Preferences and cache are reset only when the delete returns true; otherwise they are
        // left as they were, and ensureKey still goes on to generate a key.
        boolean cleared = FileUtil.deleteFile(getKeyFileName());
        if (cleared) {
            saveKey(context, null);
            cachedKey = null;
        }
        return cleared;
    }

    /**
     * キーを取得する.
     *
     * @param context Activity
     * @return Key(byte array)
     * @throws CoreException 例外
     */
    private static synchronized byte[] getKey(Context context) throws CoreException {
        // getKey holds the class lock, but syncKey, clearKey and ensureKey are public and run
        // without it.
        if (isValidKey(cachedKey)) {
            return cachedKey;
        }

        // When the cache is empty, syncKey fills cachedKey from file or preferences; a key is
        // generated only when both are empty.
        syncKey(context);
        if (!isValidKey(cachedKey)) {
            cachedKey = generateKey(context);
        }

        return cachedKey;
    }

    /**
     * キーを生成.
     *
     * @param context Activity
     * @return Key(byte array)
     * @throws CoreException 例外
     */
    private static byte[] generateKey(Context context) throws CoreException {
        byte[] encoded;
        try {
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            // 128 bits makes getEncoded return a 16-byte key.
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            encoded = skey.getEncoded();
            // Preferences are written before the file; any exception up to here, saveKey included,
            // becomes a CoreException and nothing is appended to the file.
            saveKey(context, encoded);
        } catch (Exception e) {
            throw new CoreException(e.getMessage());
        }
        String filePath = getKeyFileName();
        FileUtil.appendBytesQuietly(filePath, encoded);
        return encoded;
    }

    /**
     * SharedPreferencesから暗号鍵を取得.
     *
     * @param context Activity
     * @return byte array
     */
    private static byte[] readSavedKey(Context context) {
        byte[] result = null;
        SharedPreferences pref = getPrefs(context);
        String keyStr = pref.getString("key", null);
        if (!StringUtil.isEmpty(keyStr)) {
            // Decoding with Base64.DEFAULT accepts the trailing newline that encodeToString adds
            // in saveKey.
            result = Base64.decode(keyStr, Base64.DEFAULT);
        }
        return result;
    }

    /**
     * SharedPreferencesインスタンスを取得.
     *
     * @param context Activity
     * @return Prefs
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(".k", Context.MODE_PRIVATE);
    }
}
