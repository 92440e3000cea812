/*
 * Finishes the Twitter token check started by RiddProductDialogListener. On success it shows the
 * purchase dialog with the stored product and code. On failure it records Twitter as the account
 * to check and starts a quiet login.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TokenCheckCallback;

class RiddRegisterCallback implements TokenCheckCallback {
    final RiddProductDialogListener owner;

    RiddRegisterCallback(RiddProductDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onTokenCheck(boolean success, Exception exception) {
        owner.owner.owner.dismissProgress();
        if (success) {
            owner.owner.showPurchaseDialog(owner.productItem, owner.couponCode);
        } else {
            // ログインタイプ保存
            owner.owner.owner.checkAccountId = SnsConstants.twitterName;
            // The value false is passed to loginQuietly for the Twitter service name.
            owner.owner.owner.accountService.loginQuietly(owner.owner.owner.checkAccountId, false);
        }
    }
}
