package jp.co.solnevan.mtl.cameran.android.sns.auth;

/**
 * Facebookのログインでコールバック
 *
 */
public interface FacebookLoginListener {
    /**
     * 成功時
     * @param values
     */
    public void onSuccess(String values);
    /**
     * キャンセル時
     */
    public void onCancel();
    /**
     * 失敗時
     * @param error
     */
    public void onError(String error);

}
