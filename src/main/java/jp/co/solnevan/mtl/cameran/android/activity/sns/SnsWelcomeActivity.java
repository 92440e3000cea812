/*
 * Login and registration host screen, started for result with request code 104. The KEY_START
 * extra picks the first fragment: 2 adds the mail-address login fragment with a close button, 1
 * adds the follow-candidate fragment, and any other value finishes at once. Back pops the fragment
 * back stack until it is empty, then finishes with loginType if the user is logged in and
 * RESULT_CANCELED if not. Twitter OAuth callbacks that arrive through onNewIntent go to the
 * TwitterManager set by setTwitterManager.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsFollowCandidateFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsMailAddressLoginFragment;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;
import calvizo.update.AppUpdateChecker;

public class SnsWelcomeActivity extends BaseSnsActivity {
    private static final String TAG = SnsWelcomeActivity.class.getSimpleName();

    public static void startWelcome(Activity parent, String viewType, String messageType) throws CoreException {
        Intent it = new Intent(parent, SnsWelcomeActivity.class);
        // An empty viewType falls back to "8" under the root extra.
        it.putExtra("root", StringUtils.isEmpty(viewType) ? "8" : viewType);
        it.putExtra("KEY_START", 2);
        if (!TextUtils.isEmpty(messageType)) {
            // Only a non-empty messageType is passed on; otherwise the extra is absent.
            it.putExtra("KEY_TWITTER_LOGIN_TYPE", messageType);
        }
        BaseActivity.startActivityForResultSafely(parent, it, 104);
    }

    /**
     * Callers compare their onActivityResult request code with this, the code that both starters
     * use.
     */
    public static boolean isWelcomeResult(int requestCode) {
        return requestCode == 104;
    }
    public static void startWelcomeForView(Activity parent, String viewType, String message) throws CoreException {
        Intent it = new Intent(parent, SnsWelcomeActivity.class);
        it.putExtra("root", StringUtils.isEmpty(viewType) ? "8" : viewType);
        it.putExtra("KEY_START", 1);
        // message is stored under KEY_VIEW_TYPE, which onCreate reads back into viewType.
        it.putExtra("KEY_VIEW_TYPE", message);
        BaseActivity.startActivityForResultSafely(parent, it, 104);
    }

    private SnsFollowCandidateFragment loginFragment;
    private SnsMailAddressLoginFragment registerFragment;

    private TwitterManager twitterManager;

    private String viewType;
    /**
     * Result code used when the user finishes logged in; it stays 100 until setLoginType changes
     * it.
     */
    private int loginType = 100;
    /**
     * Set to false when started with KEY_START 2, which suppresses the slide exit animation on
     * close.
     */
    private boolean finishOnClose = true;

    private void playExitAnimation() {
        overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
    }

    private void finishWithSetResult() {
        boolean isLoggedIn = UserInfoManager.getInstance(getParent()).isLoggedIn();
        Logger.debug(TAG, "finishWithSetResult isRegistSns=%s loginType=%d", isLoggedIn, loginType);
        // When logged in, the result is loginType with no exit animation; with the default
        // loginType the caller receives 100.
        if (isLoggedIn) {
            setResult(loginType);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
            if (finishOnClose) {
                playExitAnimation();
            }
        }
    }

	@Override
	public void clearBackStack() {
		finishWithSetResult();
    }

    public void setLoginFragment(SnsFollowCandidateFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    public void setRegisterFragment(SnsMailAddressLoginFragment registerFragment) {
        this.registerFragment = registerFragment;
    }

    public void setTwitterManager(TwitterManager twitterManager) {
        this.twitterManager = twitterManager;
    }

    @Override
    public boolean onBackKey(KeyEvent event) {
        // While a login fragment is set, back is swallowed: it only logs and still returns true.
        if (loginFragment != null) {
            Logger.log("onBackKeyUp cancelled");
        } else {
            popBackStackSafely();
        }
        return true;
    }

    @Override
	public void popBackStackSafely() {
		try {
			// If entries remain, only the top fragment is popped and the activity stays; if none
			// remain, the activity finishes through finishWithSetResult.
			if (getFragmentManagerSafe().getBackStackEntryCount() > 0) {
				popBackStackOrThrow();
				if (finishOnClose) {
                    playExitAnimation();
				}
			} else {
				finishWithSetResult();
			}
		} catch (CoreException e) {
			Logger.log(e);
		}
	}

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void finishWithCode(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d", requestCode, resultCode);

        // The result goes to the register fragment first, when one has been set, and then to the
        // base class.
        if (registerFragment != null) {
            registerFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.log("onCreate");
        try {
            super.onCreate(savedInstanceState);

            AppUpdateChecker.checkForUpdates(this);

            int start = 0;
            Intent it = getIntent();
            if (it != null) {
                viewType = it.getStringExtra("KEY_VIEW_TYPE");
                start = it.getIntExtra("KEY_START", 0);
            }

            // A missing intent or KEY_START extra gives 0, which falls to the last branch and
            // finishes immediately.
            if (start == 2) {
                finishOnClose = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_CLOSE_BUTTON", true);
                SnsMailAddressLoginFragment f = new SnsMailAddressLoginFragment();
                f.setArguments(bundle);
                // 再生成時は復元されたフラグメントを使う
                if (savedInstanceState == null) {
                    FragmentTransaction ft = getFragmentManagerSafe().beginTransaction();
                    ft.add(R.id.fragment_layout, f);
                    ft.commit();
                }
            } else if (start == 1) {
                SnsFollowCandidateFragment f = new SnsFollowCandidateFragment();
                // Skipped on recreation for the same reason as the branch above: the fragment
                // manager restores the fragment added earlier, and adding it again would stack a
                // second copy.
                if (savedInstanceState == null) {
                    FragmentTransaction ft = getFragmentManagerSafe().beginTransaction();
                    ft.add(R.id.fragment_layout, f);
                    ft.commit();
                }
            } else {
                finishWithSetResult();
            }
        } catch (CoreException e) {
            Logger.log(e);
            finishWithSetResult();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	Uri uri = intent.getData();
    	
    	Logger.debug(TAG, "onNewIntent data=%s", uri);

    	// Only callback URIs are handled, and only when a TwitterManager has been set; the token
    	// is saved before the resume flag is raised.
    	if (uri != null && uri.toString().contains("twitter.oauth.callback")) {
	    	if (twitterManager != null) {
		    	twitterManager.extractTokenAndSave(uri);
	    		twitterManager.setResumeOAuthCallback(true);
	    	}
    	}
    }
    
    @Override
    public void onResume() {
    	Logger.log("onResume");
    	super.onResume();

    }
}
