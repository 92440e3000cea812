/*
 * Callback interface that delivers one identifier string through onIdentifierResult.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

public interface IdentifierCallback {
    /**
     * ユーザー識別コールバック
     * @param identifier
     */
    public void onIdentifierResult(String identifier);
}
