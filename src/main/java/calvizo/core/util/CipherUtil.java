package calvizo.core.util;

import calvizo.core.http.ByteEncoder;
import calvizo.core.http.DebugLog;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import calvizo.core.exception.R2SystemException;
import calvizo.core.security.EntropySeeder;

/**
 * Cipherユーティリティークラス
 *
 * 暗号化を行う場合、一番簡単なのは、{@link #init(Context)}実行後に
 * {@link #encryptText(String)}又は{@link #decryptText(String)}を実行する。
 * これで、Contextから適切に決定されたKeyを使って暗号化／復号化が行われる。
 *
 * 独自のKeyで暗号化／復号化を行う場合は、以下のように操作してKeyを扱う。<br />
 * {@link #generateKey(int)}でkey(秘密鍵)を作成する。<br />
 * key(秘密鍵)を配布端末へ配布し、配布端末に保存する。(破棄する場合もあり)<br />
 * {@link #CipherContextImpl(String, byte[])}で{@link CipherContext}を作成する。<br />
 * （{@link #CipherContextImpl(String, byte[])}の引数は、秘密鍵に関してのみ
 * {@link #generateKey(int)}で生成した内部実装に依存しない情報を配布し、一致させる）<br />
 * {@link #setDefaultCipherContext(CipherContext)}でDefaultの{@link CipherContext}にセットする。<br />
 *
 * 使い方は以下のようなコードとなる。<br />
 * <pre class="prettyprint">CipherUtil.init(context);</pre><br />
 * <pre class="prettyprint">Key key = CipherUtil.generateKey(128);
 * saveKey(ByteEncoder.encode(key.getEncoded()));</pre><br />
 * <pre class="prettyprint">String algorithm = getAlgorithm();
 * byte[] envKey = getKey();
 * CipherContext cipherContext= new CipherContextImpl(algorithm, envKey);
 * CipherUtil.setDefaultCipherContext(cipherContext);
 * ...
 * CipherUtil.encryptText(...)
 * </pre><br />
 * 以上の一番最初の鍵生成のコード以外をアプリ開発者が確認し、デフォルトの{@link CipherContext}を
 * 設定し{@link #encryptText(String)}及び{@link #decryptText(String)}を使うことになる.
 */
@TargetApi(android.os.Build.VERSION_CODES.DONUT)
public class CipherUtil {
    /**
     * 生成した鍵を保存するSharedPreferencesのキー
     */
    private static final String R2CIPHER_PREFS_KEY = "NF5RK84D2H";

    /** Encryptシーフイスを保持するMap */
    protected static final ConcurrentMap<String, Queue<Cipher>> encryptQueueMap = new ConcurrentHashMap<String, Queue<Cipher>>();

    /** Decryptシーフイスを保持するMap */
    protected static final ConcurrentMap<String, Queue<Cipher>> decryptQueueMap = new ConcurrentHashMap<String, Queue<Cipher>>();

    /** Cipher Queueの最大サイズ */
    private static int sMaxPoolSize;

    /** デフォルトのCipherContext **/
    private static CipherContext sDefaultCipherContext;

    /**
     * 初期化
     *
     * @param context アプリケーションのコンテキスト
     * @throws R2SystemException
     */
    public static void init(Context context) throws R2SystemException {
        // The seeder runs before any key is generated in this method.
        EntropySeeder.seed();

        // The preferences file is named after the 32-character hex MD5 of the UUID, so each UUID
        // gets its own file.
        String name = getHashedString(IdUtil.getUUID(context));
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String adjustedKeyStr = prefs.getString(R2CIPHER_PREFS_KEY, null);

        byte[] adjustedKey;
        // The key is generated only on first use. Later runs decode the stored string, so earlier
        // ciphertexts stay decryptable. Losing these preferences loses the key.
        if (adjustedKeyStr == null) {
            // Generate the key
            Key key = generateKey(128);
            adjustedKey = key.getEncoded();

            // Store the genarated key string
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(R2CIPHER_PREFS_KEY, ByteEncoder.encode(adjustedKey));
            // commit writes synchronously, so the key is stored before the default context starts
            // using it.
            editor.commit();
        } else {
            adjustedKey = ByteEncoder.decode(adjustedKeyStr);
        }

        setDefaultCipherContext(new CipherContextImpl("AES", adjustedKey));
        // With a maximum of 0, no used cipher is ever returned to a pool. Each call builds a new
        // cipher unless create() has filled the queue.
        setMaxPoolSize(0);
    }

    /**
     * Keyの生成
     *
     * @param bites キーのサイズ bit
     * @return Key
     */
    public static Key generateKey(int bites) throws R2SystemException {
        try {
            // Create a key generator
            final KeyGenerator keygen = KeyGenerator.getInstance("AES");

            // Use the SHA1 PRNG RNG Algorithm and initialize it with the key size in bites
            // (128, 192 and 256 bits allowed)
            final SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
            // bites is the key length in bits. AES accepts 128, 192 or 256, and any other value
            // fails and is wrapped below.
            keygen.init(bites, rand);

            return keygen.generateKey();
        } catch (final Exception e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * Cipherの生成
     *
     * @param count 暗号化、復号化各pool毎のcipherの生成数
     * @throws R2SystemException
     */
    public static void create(CipherContext cipherContext, int count) throws R2SystemException {
        Queue<Cipher> encryptoCipherQueue = getEncryptCipherQueue(cipherContext);
        Queue<Cipher> decryptCipherQueue = getDecryptCipherQueue(cipherContext);

        int i = 0;
        // This tops the queue up to count. For example, count 4 with 1 queued adds 3. If the queue
        // already holds count or more, nothing is added. sMaxPoolSize is not checked here.
        int encryptCount = count - encryptoCipherQueue.size();
        for (i = 0; i < encryptCount; i++) {
            encryptoCipherQueue.add(cipherContext.getCipher(Cipher.ENCRYPT_MODE));
        }

        int decryptCount = count - decryptCipherQueue.size();
        for (i = 0; i < decryptCount; i++) {
            decryptCipherQueue.add(cipherContext.getCipher(Cipher.DECRYPT_MODE));
        }
    }

    /**
     * 暗号化
     *
     * @param cipherContext CipherContext
     * @param data 暗号化するデータ
     * @return 暗号化したデータ
     * @throws R2SystemException
     */
    public static byte[] encrypt(CipherContext cipherContext, byte[] data) throws R2SystemException {
        Cipher encryptCipher = getEncryptCipher(cipherContext);

        try {
            // Encrypt the text
            final byte[] encryptedData = encryptCipher.doFinal(data);
            // A cipher goes back to the pool only after doFinal succeeds, because doFinal resets
            // it for reuse. After an exception it is dropped.
            putEncryptCipher(cipherContext, encryptCipher);
            return encryptedData;
        } catch (Exception e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * テキストの暗号化を行います
     *
     * @param plainText 暗号化する平文のテキスト
     * @return 暗号化後の文字列
     * @throws R2SystemException
     */
    public static String encryptText(String plainText) throws R2SystemException {
        return encryptText(getDefaultCipherContext(), plainText, "UTF-8");
    }

    /**
     * テキストの暗号化を行います
     *
     * @param cipherContext CipherContext
     * @param plainText 暗号化する平文のテキスト
     * @param charsetName データを暗号化/復号化する場合のcharset
     * @return 暗号化後の文字列
     * @throws R2SystemException
     */
    public static String encryptText(CipherContext cipherContext, String plainText, String charsetName)
            throws R2SystemException {
        try {
            // A null context or null text throws inside the try, and that exception is wrapped as
            // R2SystemException.
            return ByteEncoder.encode(encrypt(cipherContext, plainText.getBytes(charsetName)));
        } catch (Exception e) {
            // The hint is logged only in debug builds and only when no context was given.
            if (DebugLog.isDebug() && cipherContext == null) {
                Log.w("r2core", "Must be called CipherUtil.init() in advance.");
            }

            throw new R2SystemException(e);
        }
    }

    /**
     * 復号化
     *
     * @param cipherContext CipherContext
     * @param encryptedData 復号化するデータ
     * @return 復号化したデータ
     * @throws R2SystemException
     */
    public static byte[] decrypt(CipherContext cipherContext, byte[] encryptedData) throws R2SystemException {
        Cipher decryptCipher = getDecryptCipher(cipherContext);

        try {
            // Decrypt the data
            final byte[] textEncrypted = decryptCipher.doFinal(encryptedData);
            putDecryptCipher(cipherContext, decryptCipher);
            return textEncrypted;
        } catch (Exception e) {
            if (DebugLog.isDebug() && cipherContext == null) {
                Log.w("r2core", "Must be called CipherUtil.init() in advance.");
            }

            throw new R2SystemException(e);
        }
    }

    /**
     * テキストの複号化を行います
     *
     * @param encryptedText 復号化する暗号化済みのテキスト
     * @return 平文の文字列
     * @throws R2SystemException
     */
    public static String decryptText(String encryptedText) throws R2SystemException {
        return decryptText(getDefaultCipherContext(), encryptedText, "UTF-8");
    }

    /**
     * テキストの復号化を行います
     *
     * @param cipherContext CipherContext
     * @param encryptedText 復号化する暗号化済みのテキスト
     * @param charsetName データを暗号化/復号化する場合のcharset
     * @return 平文の文字列
     * @throws R2SystemException
     */
    public static String decryptText(CipherContext cipherContext, String encryptedText, String charsetName)
            throws R2SystemException {
        try {
            // This decodes the text, decrypts it and builds the string with the given charset.
            // Failures other than the charset propagate from decrypt unchanged.
            return new String(decrypt(cipherContext, ByteEncoder.decode(encryptedText)), charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * デフォルトのCipherContextを取得する
     *
     * @return
     */
    public static CipherContext getDefaultCipherContext() {
        return sDefaultCipherContext;
    }

    /**
     * 引数で設定したCipherContextをdefaultCipherContext に設定します
     *
     * @param defaultCipherContext
     */
    public static void setDefaultCipherContext(CipherContext defaultCipherContext) {
        CipherUtil.sDefaultCipherContext = defaultCipherContext;
    }

    /**
     * Cipher Queueの最大サイズの設定を行う
     *
     * @param maxPoolSize Cipher Queueの最大サイズ
     */
    public static void setMaxPoolSize(int maxPoolSize) {
        CipherUtil.sMaxPoolSize = maxPoolSize;
    }

    /**
     * Encryptの{@link Cipher Cipher}を取得する (Pool)
     *
     * @param cipherContext CipherContext
     * @return Encrypt用の{@link Cipher Cipher}シーフイス
     * @throws R2SystemException
     */
    private static Cipher getEncryptCipher(CipherContext cipherContext) throws R2SystemException {
        Queue<Cipher> queue = getEncryptCipherQueue(cipherContext);
        // An empty pool is not an error, because a fresh cipher is built instead.
        Cipher cipher = queue.poll();
        if (cipher == null) {
            cipher = cipherContext.getCipher(Cipher.ENCRYPT_MODE);
        }

        return cipher;
    }

    /**
     * Encryptの{@link Cipher Cipher}を設定する (Pool)
     *
     * @param cipherContext CipherContext
     * @param execCipher 設定する{@link Cipher Cipher}
     */
    private static void putEncryptCipher(CipherContext cipherContext, Cipher execCipher) {
        Queue<Cipher> queue = getEncryptCipherQueue(cipherContext);
        // A used cipher is kept only while the queue is below sMaxPoolSize. Otherwise it is
        // discarded.
        if (queue.size() < sMaxPoolSize) {
            queue.offer(execCipher);
        }
    }

    /**
     * Encryptの{@link Cipher Queue}を取得する
     *
     * @param cipherContext CipherContext
     * @return Encrypt用の{@link Cipher Cipher}シーフイス QUEUE
     */
    private static Queue<Cipher> getEncryptCipherQueue(CipherContext cipherContext) {
        Queue<Cipher> queue = encryptQueueMap.get(cipherContext.getId());
        if (queue == null) {
            // Two threads can both see null here. putIfAbsent makes them end up with the same
            // queue.
            queue = putIfAbsent(encryptQueueMap, cipherContext.getId(), new ConcurrentLinkedQueue<Cipher>());
        }
        return queue;
    }

    /**
     * Decryptの{@link Cipher Cipher}を取得する
     *
     * @param cipherContext CipherContext
     * @return Decrypt用の{@link Cipher Cipher}シーフイス
     * @throws R2SystemException
     */
    private static Cipher getDecryptCipher(CipherContext cipherContext) throws R2SystemException {
        Queue<Cipher> queue = getDecryptCipherQueue(cipherContext);
        Cipher cipher = queue.poll();
        if (cipher == null) {
            cipher = cipherContext.getCipher(Cipher.DECRYPT_MODE);
        }

        return cipher;
    }

    /**
     * Decryptの{@link Cipher Cipher}を設定する
     *
     * @param cipherContext CipherContext
     * @param decryptCipher 設定する{@link Cipher Cipher}
     */
    private static void putDecryptCipher(CipherContext cipherContext, Cipher decryptCipher) {
        Queue<Cipher> queue = getDecryptCipherQueue(cipherContext);
        if (queue.size() < sMaxPoolSize) {
            queue.offer(decryptCipher);
        }
    }

    /**
     * Decryptの{@link Cipher Queue}を取得する
     *
     * @param cipherContext CipherContext
     * @return Decrypt用の{@link Cipher Cipher}シーフイス QUEUE
     */
    private static Queue<Cipher> getDecryptCipherQueue(CipherContext cipherContext) {
        // Decrypt queues are kept apart from encrypt queues, because a cipher is initialised for
        // one mode only.
        Queue<Cipher> queue = decryptQueueMap.get(cipherContext.getId());
        if (queue == null) {
            queue = putIfAbsent(decryptQueueMap, cipherContext.getId(), new ConcurrentLinkedQueue<Cipher>());
        }
        return queue;
    }

    /**
     * MapにputIfAbsent処理を行う。ない場合の戻り値はInstanceを返す。
     *
     * @param map {@link ConcurrentMap ConcurrentMap}
     * @param key キー
     * @param instance putIfAbsentを行う値
     * @return putIfAbsentした値
     */
    private static <K, V> V putIfAbsent(ConcurrentMap<K, V> map, K key, V instance) {
        V ret = map.putIfAbsent(key, instance);
        // If another thread stored a value first, that value is returned, so only one instance per
        // key is ever used.
        return ret == null ? instance : ret;
    }

    /**
     * sourceをMD5してHexStringにしたものを返す
     *
     * @param source 対象文字列
     * @return HexString
     */
    private static String getHashedString(String source) throws R2SystemException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(source.getBytes());

            byte[] bytes = md5.digest();
            return getHexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new R2SystemException(e);
        }
    }

    /**
     * 与えられたbyte配列を16進表記の文字列にして返します.
     *
     * <p>
     * SHA1/MD5の生バイトデータは直接文字列化することが出来ないので, いったん16進表記の文字列化します.
     * </p>
     *
     * @param bytes 対象byte配列
     * @return byte配列を 16進表記にした文字列
     */
    private static String getHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (byte b : bytes) {
            // Values below 0x10 get a leading zero, so every byte is two characters. For example,
            // 0x0a gives "0a", and 16 MD5 bytes give 32 characters.
            if ((b & 0xff) < 0x10)
                sb.append('0');
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Pools are keyed by getId(), so contexts that return equal ids share pooled ciphers.
     */
    public interface CipherContext {
        /**
         * 暗号化に使用するCipherを取得する
         *
         * @param opmode Cipher.ENCRYPT_MODE/Cipher.DECRYPT_MODEのいずれか
         * @return Cipher
         * @throws R2SystemException 秘密鍵の作成などに失敗した場合
         */
        Cipher getCipher(int opmode) throws R2SystemException;

        /**
         * 暗号化する際に一意になるidを返す
         *
         * @return 暗号化する際に一意になるid
         */
        String getId();
    }

    public static class CipherContextImpl implements CipherContext {
        private final String algorithm;

        private final byte[] key;

        private String id;

        /**
         * インスタンス構築
         *
         * @param algorithm AES、DES、RC2、RC4（ARCFOUR）
         * @param key 暗号化・復号化に使用する鍵
         * @throws R2SystemException idの作成に失敗した場合
         */
        public CipherContextImpl(String algorithm, byte[] key) throws R2SystemException {
            this.algorithm = algorithm;
            // The array is stored as given. Changing it later alters the keys of new ciphers but
            // not the id.
            this.key = key;
            try {
                // The id is built from the class name, the algorithm and the key. Contexts with
                // the same values get equal ids and share pools, while a different key gives a
                // separate pool.
                byte[] digestedId = (getClass().getName() + algorithm + ByteEncoder.encode(key))
                        .getBytes("UTF-8");
                this.id = ByteEncoder.encode(digestedId);
            } catch (UnsupportedEncodingException e) {
                throw new R2SystemException(e);
            }
        }

        @Override
        public Cipher getCipher(int opmode) throws R2SystemException {
            final SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
            try {
                // A new cipher is built and initialised on every call. Any provider or key error
                // is wrapped.
                Cipher cipher = Cipher.getInstance(algorithm);
                cipher.init(opmode, skeySpec);
                return cipher;
            } catch (final Exception e) {
                throw new R2SystemException(e);
            }
        }

        @Override
        public String getId() {
            return id;
        }
    }
}
