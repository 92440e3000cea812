package calvizo.core;

import android.annotation.TargetApi;
import android.os.Build;

/***
 * 各種定数値を定義しているクラスです
 * このクラスは変更不可なのでSDK内の定数クラスとして使用してください
 */

@TargetApi(Build.VERSION_CODES.DONUT)
public class R2Constants {

    /**
     * Protected Constructor
     */
    protected R2Constants() {}

    /**
     * Log出力用ログタグID
     */
    public static final String LOG_TAG = "r2core";

    /**
     * 空文字定数
     */
    public static final String EMPTY_STRING = "";

    /**
     * UTF-8文字指定子
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * Get Method
     */
    public static final String HTTP_GET = "get";

    /**
     * Post Method
     */
    public static final String HTTP_POST = "post";

    /**
     * MD5
     */
    public static final String MD5 = "MD5";

    /**
     * SHA-256
     */
    public static final String SHA256 = "SHA-256";

    /**
     * 汎用の固定バッファーサイズ
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * ユーザーリファラーキー
     */
    public static final String REFERRER = "referrerString";

    /**
     * ユーザーリファラキャンペーンコードキー
     */
    public static final String REFERRER_CAMPAIGN_CODE = "campaign";

    /**
     * ユーザーリファラVOSキー
     */
    public static final String REFERRER_VOS = "vos";

    /**
     * Metadata key to define twitter consumer key.
     */
    @Deprecated
    public static final String META_TWITTER_CONSUMER_KEY = "R2_TWITTER_CONSUMER_KEY";

    /**
     * Metadata key to define twitter consumer secret.
     */
    @Deprecated
    public static final String META_TWITTER_CONSUMER_SECRET = "R2_TWITTER_CONSUMER_SECRET";

    /**
     * Twitter 設定
     */
    @Deprecated
    public static final String TWITTER_PREFERENCE_NAME = "twitterPrefs";

    /**
     * Twitter アクセストークン
     */
    @Deprecated
    public static final String TWITTER_ACCESS_TOKEN = "twitterAccessToken";

    /**
     * Twitter トークンシークレット
     */
    @Deprecated
    public static final String TWITTER_ACCESS_TOKEN_SECRET = "twitterAccessTokenSecret";

}
