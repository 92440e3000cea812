/*
 * Hosts the RIDD registration flow as a single fragment chosen from the user status passed in the
 * launch intent. createIntent packs a status DTO and an email DTO under two extra keys, and
 * onCreate reads them back. onCreate then either finishes the activity or adds a password, email
 * registration, questionnaire or completion fragment. The getters expose both DTOs to other code,
 * and setBackKeyEnabled decides whether the back key navigates.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.ridd.questionnaire.PasswordInputFragment;
import jp.co.solnevan.mtl.cameran.android.ridd.questionnaire.RiddQuestionnaireFragment;
import jp.co.solnevan.mtl.cameran.android.ridd.questionnaire.RiddRegistBaseFragment;
import jp.co.solnevan.mtl.cameran.android.ridd.questionnaire.RiddEmailRegistFragment;
import jp.co.solnevan.mtl.cameran.android.ridd.questionnaire.RiddSubscriptionFinishFragment;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class RIDDRegistFragmentActivity extends BaseSnsActivity {

    /**
     * These two keys must match the ones read back in onCreate. Both DTOs travel as Parcelable
     * extras.
     */
    public static Intent createIntent(final Context context, final ApiResponseRIDDUserStatusDto status, final RIDDEmailDto dto) {
        final Intent intent = new Intent(context, RIDDRegistFragmentActivity.class);
        intent.putExtra("KEY_USER_STATUS", status);
        intent.putExtra("KEY_URLSCHEME", dto);
        return intent;
    }

    /**
     * ユーザー登録が既に済ませているかどうかのチェック
     * <pre>
     * メールアドレスの登録が済ませている状態とはここでは保存されたユーザーかどうかを指す
     * expiredの場合はfalseを返す
     * </pre>
     */
    private boolean isSavedEmail(final RIDDEmailDto dto) {
        // Stays false unless the DTO exists, has a non-empty token and an expired value other than
        // 1. It becomes true only when the locally stored unique ID also equals its
        // userIdentifier.
        boolean savedEmail = false;
        if (dto != null && !TextUtils.isEmpty(dto.token) && dto.expired != 1) {
            final String unique = UserInfoManager.getInstance(getApplicationContext()).getUniqueIdOrNull();
            if (!TextUtils.isEmpty(unique)) {
                savedEmail = unique.equals(dto.userIdentifier);
            }
        }
        return savedEmail;
    }

    private ApiResponseRIDDUserStatusDto userStatus;
    private RIDDEmailDto emailDto;
    /**
     * Starts false, so back presses are ignored until setBackKeyEnabled(true) is called.
     */
    private boolean backKeyEnabled;

    @Override
    protected void clearBackStack() {
    }

    @Override
    public boolean onBackKey(final KeyEvent event) {
        if (backKeyEnabled) {
            goBackOrFinish();
        } else {
            Logger.log("onBackKeyUp cancelled");
        }
        // Returns true in both branches, so the key event counts as handled even when navigation
        // is suppressed.
        return true;
    }

    public void setBackKeyEnabled(final boolean enabled) {
        backKeyEnabled = enabled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        try {

            userStatus = getIntent().getParcelableExtra("KEY_USER_STATUS");
            emailDto = getIntent().getParcelableExtra("KEY_URLSCHEME");

            // A null status, or a userStatus of 0 or lower, takes the else branch and finishes
            // without adding a fragment.
            if (userStatus != null && userStatus.userStatus >= 1) {

                RiddRegistBaseFragment event = null;

                // Email status is checked before questionnaire status. For example, emailStatus 1
                // with questionnaireStatus 0 yields RiddQuestionnaireFragment, and both nonzero
                // yields RiddSubscriptionFinishFragment.
                if (userStatus.emailStatus == 0) {
                    if (isSavedEmail(emailDto)) {
                        event = new PasswordInputFragment();
                    } else {
                        event = new RiddEmailRegistFragment();
                    }
                } else if (userStatus.questionnaireStatus == 0) {
                    event = new RiddQuestionnaireFragment();
                } else {
                    event = new RiddSubscriptionFinishFragment();
                }
                // 再生成時は復元されたフラグメントを使う
                if (savedInstanceState == null) {
                    getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, event).commit();
                }

            } else {
                this.finish();
            }

        } catch (final CoreException e) {
            // Any CoreException raised in the try block is logged, and the app is restarted.
            Logger.log(e);
            SnsHomeActivity.restartApp(RIDDRegistFragmentActivity.this);
        }

    }

    /**
     * Returns the value read in onCreate, or null before onCreate or when the extra was absent.
     */
    public ApiResponseRIDDUserStatusDto getUserStatus() {
        return userStatus;
    }

    public RIDDEmailDto getEmailDto() {
        return emailDto;
    }
}
