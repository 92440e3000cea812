/*
 * Handles taps on the Twitter auth dialog's close button. It reports a cancellation to the
 * dialog's callback first and only then dismisses the dialog through DialogHelper.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;

/** ダイアログの閉じるボタンが押された */
class DialogCloseClickListener implements View.OnClickListener {
    final TwitterAuthDialog owner;
    
    DialogCloseClickListener(TwitterAuthDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(View v) {
        owner.callback.onCancel();		// 認証キャンセルを受け取るコールバック
        DialogHelper.dismiss(owner);	// 閉じる
    }
}
