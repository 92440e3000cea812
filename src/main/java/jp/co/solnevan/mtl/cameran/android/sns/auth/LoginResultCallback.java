package jp.co.solnevan.mtl.cameran.android.sns.auth;

/**
 * ログインの成功・失敗を返すインターフェースです。<br>
 * 
 */
public interface LoginResultCallback {


    /**
     * ログイン結果を返します。<br>
     * 
     * @param loggedIn ログイン結果
     */
    public void onResult(boolean loggedIn);

}
