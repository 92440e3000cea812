/*
 * String codes identifying each kind of usage-log entry; MTLUserLogManager places the code between
 * hyphens inside each log item, and MTLUserLogger handles APP_INSTALL specially rather than
 * sending it as an item.
 */
package jp.co.solnevan.mtl.userlog;

/**
 * The numeric codes are digit strings, while the last two are words; callers compare them with
 * equals.
 */
public class MTLUserLogCode {

    /**
     * テスト
     */
    public static final String TEST = "0";
    /**
     * 起動
     */
    public static final String RUN = "1";
    /**
     * フォアグラウンド遷移
     */
    public static final String ENTER_FOREGROUND = "2";
    /**
     * バックグラウンド遷移
     */
    public static final String ENTER_BACKGROUND = "3";
    
    /**
     * 新規会員登録
     */
    public static final String SIGNUP = "4";
    /**
     * Twitterシェア
     */
    public static final String TWITTER_SHARE = "5";
    /**
     * Facebookシェア
     */
    public static final String FACEBOOK_SHARE = "6";
    /**
     * その他のシェア
     */
    public static final String OTHER_SHARE = "7";
    /**
     * ログアウト
     */
    public static final String SIGNOUT = "8";
    
    /**
     * アプリインストール
     */
    public static final String APP_INSTALL = "appInstall";
    /**
     * app2app
     */
    public static final String APP_TO_APP = "app2app";
    
}
