/*
 * Shows the terms-of-use screen as an activity started for a result with request code 104. On
 * first creation it adds a TermsFragment built with argument 1 into the fragment layout; after
 * recreation the restored fragment is kept instead.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.settings.TermsFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class AgreementActivity extends BaseSnsActivity {

    private static final String TAG = AgreementActivity.class.getSimpleName();

    /**
     * 利用規約画面を表示する
     * 
     * @param activity Activity
     * @throws CoreException
     */
    public static void start(Activity activity) throws CoreException {
        // 遷移させる。
        Intent intent = new Intent(activity, AgreementActivity.class);
        // The request code 104 is what the calling activity sees in its result callback.
        startActivityForResultSafely(activity, intent, 104);
    }

    @Override
    protected void clearBackStack() {
        // 使用しない
    }

    @Override
    public boolean onBackKey(KeyEvent event) {
        Logger.logMessage(TAG, "onBackKeyUp");
        goBackOrFinish();
        // Reports the key as handled whatever goBackOrFinish did.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // 再生成時は復元されたフラグメントを使う
            if (savedInstanceState == null) {
                TermsFragment termsFragment = TermsFragment
                        .newInstance(1);
                getFragmentManagerSafe().beginTransaction()
                        .add(R.id.fragment_layout, termsFragment).commit();
            }
        } catch (CoreException e) {
            // Only logged, so the screen stays open with no terms fragment added.
            Logger.logException(e);
        }
    }
}
