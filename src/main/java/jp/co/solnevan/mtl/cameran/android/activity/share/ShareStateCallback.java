/*
 * Receives the result of an SNS authorization step and hides progress first. A failure then logs
 * out of mixi and reverts the toggle, while a success saves the current SNS selection.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import jp.co.solnevan.mtl.cameran.android.sns.auth.ResultCallback;

class ShareStateCallback implements ResultCallback {

    final SnsShareActivity activity;

    ShareStateCallback(SnsShareActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(boolean isSuccess) {
        // 設定中表示を消す
        activity.hideProgress();
        if (!isSuccess) {
            // SNS認証を取消
            activity.snsManager.getMixiManager().logout();

            // 表示も元に戻す
            activity.revertToggle();
        } else {
            // 状態を保存
            activity.saveSnsSelection();
        }
    }
}
