/*
 * Runs after registration: logs the login type it is given and asks the owning TimelineFragment to
 * fetch the user status again, logging any CoreException instead of throwing it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import calvizo.core.exception.CoreException;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class AfterRegisterCallback implements OnTabSelectedListener {
    @Override
    public void onTabSelected(int loginType) {

        // The int from onTabSelected is used as a login type here, not as a tab position.
        Logger.debug(TimelineFragment.TAG, "afterRegister loginType=%d", loginType);

        // ユーザステータス再取得
        try {
            outerRef.startUserStatusTask();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * 親Fragmentへの参照
     */
    final TimelineFragment outerRef;

    /**
     * コンストラクタ
     */
    AfterRegisterCallback(TimelineFragment owner) {
        this.outerRef = owner;
    }
}
