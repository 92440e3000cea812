/*
 * Base activity for the SNS tab screens: it swaps fragments inside one frame container, routes the
 * back key and title-bar clicks through the fragment back stack, and wraps user-log stamping.
 * Fragment-manager failures, seen as CoreException or IllegalStateException, are mostly logged and
 * answered by restarting the home activity rather than thrown. Follow taps update the screen
 * first: startFollowTask flips the account's follow flag and count, records the pending request in
 * mRunningTaskMap, and mPostFollowCallback later clears the entry and flips back on failure.
 * getIncentive opens a progress dialog that the IncentiveManager listener methods close, and
 * mAllowCtrl gates both key and click handling.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.LocalyticsLeanplumFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.FaqWebViewFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsProgressDialogFragment;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager$OnIncentiveGetListener;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask$ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.android.view.SwipeGestureFrameLayout;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;

public abstract class CommonFragmentActivity extends LocalyticsLeanplumFragmentActivity  implements View.OnClickListener, IncentiveManager$OnIncentiveGetListener {
	
	private static final String TAG = CommonFragmentActivity.class.getSimpleName(); 

	/**
	 * Not read here; PopularFlagmentActivity consumes the back key while this is false.
	 */
	protected boolean mValidBackKey = true; 
	
	/**
	 * While set, the back key drives this web fragment's own history through back() instead of the
	 * fragment back stack.
	 */
	protected FaqWebViewFragment webFragment = null; 
	/**
	 * Receives the onActivityResult calls this activity forwards; it is set only through
	 * setCurrentFragment.
	 */
	protected Fragment currentFragment; 
	
	/**
	 * Set in onCreate from the frameLayout container; it stays null if inflation throws.
	 */
	private SwipeGestureFrameLayout swipeFrameLayout; 
	
	/**
	 * When false, onKeyUp consumes every key and onClick ignores every click.
	 */
	private boolean mAllowCtrl = true; 

	/**
	 * Options for the first-follow incentive stamp; getIncentive sends them once and then clears
	 * them.
	 */
	private LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> logOptions;
	
	/**
	 * Fetched in onCreate's finally block, so it is set even when inflation fails; the
	 * null-guarded stamp methods skip logging until then.
	 */
	private MTLUserLogger mLogger;
	
	/**
	 * Passes false as the final flag and does nothing while mLogger is unset.
	 */
	public  void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l , String> option) {
		  	if(mLogger != null) {
		  		mLogger.stampAsync(this, code, option, false); 
		  	}
	} 
	
	/**
	 * Lets the caller choose the final flag; getIncentive passes true.
	 */
	public  void stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l , String> option,boolean kl) {
  	if(mLogger != null) {
  		mLogger.stampAsync(this, code, option, kl); 
  	}
	} 
	
	public  void stampKLAsync(jp.co.solnevan.mtl.cameran.android.constants.k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l , String> option ) {
	  stampKLAsync(code, option, false); 
	} 
	
	/**
	 * Call only after onCreate, since mLogger is used here without a null check.
	 */
	public  void stampKLAsync(jp.co.solnevan.mtl.cameran.android.constants.k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l , String> option, boolean isSendNow ) {
		mLogger.stampAsync(this, code, option, isSendNow); 
	} 
	
	/**
	 * Uses the logger's three-argument overload, which takes no flag; mLogger must already be set.
	 */
	public  void stampKAsync(jp.co.solnevan.mtl.cameran.android.constants.k code, Map<jp.co.solnevan.mtl.cameran.android.constants.l , String> option ) {
		mLogger.stampAsync(this, code, option ); 
	} 
	public void stampScreen(jp.co.solnevan.mtl.cameran.android.constants.k code) {
		if(mLogger != null) {
			mLogger.stampScreen(this , code); 
		}
	} 

	/**
	 * Called from the follow callback after a successful request, with the target account's
	 * segment.
	 */
	public void stampAsyncFollow(String userId, String userSegment) {
		if(mLogger != null) {
			mLogger.stampAsyncTotalFollowAct(this, userId, userSegment); 
		}
	}

	  public void setAllowCtrl(boolean allowCtrl) {
	    mAllowCtrl = allowCtrl; 
	  } 
	  
	  public boolean isAllowCtrl() {
		  return mAllowCtrl; 
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A fragment instantiation failure or a missing resource during inflation is logged and
		// answered with a home-activity restart.
		try {
			super.onCreate(savedInstanceState);
			setContentView(2130903084);
			
			swipeFrameLayout = (SwipeGestureFrameLayout) findViewById(R.id.frameLayout); 

		} catch (android.support.v4.app.Fragment.InstantiationException e) {
			Logger.logException(e); 
			SnsHomeActivity.restartActivity(this); 
		} catch(Resources.NotFoundException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this); 
		}finally{
			mLogger = MTLUserLogger.getInstance(getApplicationContext());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// If the superclass throws IllegalStateException, nothing more is written to outState.
		try {
			super.onSaveInstanceState(outState);
		} catch(IllegalStateException e) {
			Logger.logException(e);
			return; 
		}
		
		// Adds a placeholder entry so the saved bundle is never empty.
		if(outState.isEmpty()) {
		  outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Activity parent = getParent();
		// When hosted as a tab inside SnsHomeActivity, the parent's tab widget is made visible
		// each time this screen resumes.
		if (parent instanceof SnsHomeActivity) {
			SnsHomeActivity homeActivity = (SnsHomeActivity) parent;
			if (homeActivity != null) {
				homeActivity.getTabWidget().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d currentFragment=%s", Integer.valueOf(requestCode), Integer.valueOf(resultCode), currentFragment);
		// The tracked fragment sees the result first, then the superclass dispatches it too.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
			try {
				// While controls are disabled, every key-up is consumed so nothing reaches the
				// superclass.
				if(!isAllowCtrl()) {
					Logger.verbose("onKeyUp force cancelled");
					return true; 
				}
				
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return onBackKeyUp(event); 
			}
			return super.onKeyUp(keyCode, event); 
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
		return true; 
	}

	/**
	 * An attached web fragment takes the key first. Otherwise an empty back stack returns false so
	 * the key is not consumed, while one or more entries, or a missing fragment manager, pass the
	 * key to the superclass.
	 */
	protected boolean onBackKeyUp(KeyEvent event) {
	  if(webFragment != null) {
	    webFragment.back();
	    return true; 
	  } 

		try {
			android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull(); 
			
			if(manager.getBackStackEntryCount() == 1) {
			  return super.onKeyUp(KeyEvent.KEYCODE_BACK, event); 
			} else if(manager.getBackStackEntryCount() == 0) {
				return false; 
			}

		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e); 
		}

		return super.onKeyUp(KeyEvent.KEYCODE_BACK, event); 
	}
	
	/**
	 * Lets subclasses reach the superclass's key handling directly, skipping the web-fragment and
	 * back-stack checks.
	 */
	protected boolean onBackKeyUpParent(KeyEvent event) {
		return super.onKeyUp(KeyEvent.KEYCODE_BACK, event); 
	}
	
	/**
	 * True only when the AMAZON_ANDROID_APP_STORE meta-data value read through AppUtils is exactly
	 * "on"; a missing or empty value gives false.
	 */
	public boolean isAmazonAndroidStoreApp() {
		String status = calvizo.core.http.AppUtils.getMetaData(
				getApplicationContext(), "AMAZON_ANDROID_APP_STORE");
		if (StringUtils.isNotEmpty(status)) {
			return "on".equals(status);
		}else{
			return false;
		}
	}
	
	/**
	 * Wraps onBackPressed so that NullPointerException and IllegalStateException both reach
	 * callers as calvizo.core.exception.CoreException.
	 */
	public void onBackPressedSafety() throws calvizo.core.exception.CoreException {
		try {
			onBackPressed();
		} catch(NullPointerException e) {
			Logger.logException(e);
			throw new calvizo.core.exception.CoreException(e.getMessage()); 
		} catch(IllegalStateException e) {
			throw new calvizo.core.exception.CoreException(e.getMessage());
		}
	}	
	
	/**
	 * Pass null to hand back-key handling back to the fragment back stack.
	 */
	public void setWebViewFragment(FaqWebViewFragment fragment) {
	  this.webFragment = fragment; 
	} 
	
	 
	/**
	 * A missing fragment manager throws CoreException to the caller, but a commit
	 * IllegalStateException restarts the home activity instead.
	 */
	public void nextFragment(Fragment fragment,  int animType, boolean isAddToBackStack) throws calvizo.core.exception.CoreException {
		android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull();
		FragmentTransaction transition = manager.beginTransaction(); 
		int inAnim = 0; 
		int outAnim = 0; 
		int popInAnim = 0; 
		int popOutAnim = 0; 
		
		// Type 2 (RIGHT_FADE) and type 3 (BOTTOM) each set enter, exit, pop-enter and pop-exit
		// animations; any other value, RIGHT_LEFT (1) included, leaves all four at 0.
		switch(animType) {
		case 2: 
			inAnim = 2130968583;
			outAnim = 2130968580;
			popInAnim = 2130968579;
			popOutAnim = 2130968584;
			break; 
		case 3: 
			inAnim = 2130968602;
			outAnim = 2130968577;
			popInAnim = 2130968576;
			popOutAnim = 2130968604;
			break; 
		}

		// Zero means no case matched, so custom animations are applied only for a known type.
		if (inAnim > 0){
			transition.setCustomAnimations(inAnim, outAnim, popInAnim, popOutAnim);
		}

		
		transition.replace(R.id.frameLayout, fragment);

		// 4097: fragment open transition
		transition.setTransition(4097); 
		
		// Without this entry, going back cannot return to the fragment being replaced.
		if(isAddToBackStack) {
			transition.addToBackStack((String)null);
		}
		
		try {
			transition.commit();
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}

	/**
	 * Always pushes onto the back stack, with no custom animation and no transition.
	 */
	public void nextFragment(Fragment fragment) throws calvizo.core.exception.CoreException {
		FragmentTransaction transition = getSupportFragmentManagerNotNull().beginTransaction(); 
		transition.replace(R.id.frameLayout, fragment);
		transition.addToBackStack((String)null);
		try {
			transition.commit();
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}

	

	
	/**
	 * Commits with commitAllowingStateLoss() instead of commit(); any failure restarts the home activity and nothing is
	 * thrown to the caller.
	 */
	public void nextFragmentIgnoreException(Fragment fragment)  {
		try {
			android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull();
			FragmentTransaction t = manager.beginTransaction(); 

			t.replace(R.id.frameLayout, fragment);
			t.addToBackStack((String)null); 
			t.commitAllowingStateLoss(); 
		
		} catch (calvizo.core.exception.CoreException e1) {
			Logger.logException(e1);
			SnsHomeActivity.restartActivity(this);
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}	
	
	/**
	 * Pops one fragment when the back stack has entries; with an empty stack it closes the
	 * activity instead.
	 */
	public void prev() {
		try {
			android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull();
			if(manager.getBackStackEntryCount() > 0) {
				onBackPressedSafety();
			} else {
				finish();
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}

	/**
	 * Like prev but does nothing on an empty stack, so the activity stays open; onBackPressed is
	 * reached through onBackPressedSafety, so its exceptions arrive as CoreException.
	 */
	public void prevFragment() {
		try {
			
			android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull();
			if(manager.getBackStackEntryCount() > 0) {
				onBackPressedSafety();
			}

		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);				
		} catch (IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);				
		}
	}

	/**
	 * Same stack check as prevFragment, but CoreException goes to the caller and no restart
	 * happens.
	 */
	public void prevFragmentNoCatch() throws calvizo.core.exception.CoreException {
		android.support.v4.app.FragmentManager manager = getSupportFragmentManagerNotNull();
		if(manager.getBackStackEntryCount() > 0) {
			onBackPressedSafety();
		}
	}

	public SwipeGestureFrameLayout getSwipeGestureLayout() {
		return swipeFrameLayout;
	}

	/**
	 * Runs the subclass's stack clearing; a CoreException or IllegalStateException from it
	 * restarts the home activity.
	 */
	public void clearStack() {
		try {
									
		  clearStackExec(); 
					
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this); 
      
		} catch(IllegalStateException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	} 
	
	/**
	 * Subclasses empty the back stack and reset the container here, and may throw CoreException.
	 */
	abstract protected void clearStackExec() throws calvizo.core.exception.CoreException; 

	public void dismissProgress() {
		try {
			SnsProgressDialogFragment.hide(getSupportFragmentManagerNotNull());
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}		
	}

	/**
	 * The no-argument form shows a cancelable dialog.
	 */
	public void showProgress() {
		try {
			SnsProgressDialogFragment.show(getSupportFragmentManagerNotNull(), true);
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}
	public void showProgress(boolean isCancelAble) {
		try {
			SnsProgressDialogFragment.show(getSupportFragmentManagerNotNull(), isCancelAble);
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
	}

	/**
	 * Kept until the next getIncentive call that sends a request, which stamps them and then
	 * clears them.
	 */
	public void setMTLLogOptions(LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> logOptions) {
		this.logOptions = logOptions;
	}
	
	/**
	 * Turns a null fragment manager into a checked CoreException so callers handle it in the same
	 * catch path as other failures.
	 */
	protected android.support.v4.app.FragmentManager getSupportFragmentManagerNotNull() throws calvizo.core.exception.CoreException {
		android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager == null) {
			throw new calvizo.core.exception.CoreException("FragmentManager is null");
		} else {
			return fragmentManager;
		}
	}


	@Override
	public void onIncentiveGetSuccess(ApiResponseFilterDLDto oReturn) {
		dismissProgress();
	}

	@Override
	public void onClick(View v) {
	    Logger.debug( TAG, "onClick v=" + (v!= null ? v.getTag() : "") ); 
	    // The disabled check runs before v is read, so blocked clicks never reach the id switch.
	    if(isAllowCtrl() == false) {
	      Logger.verbose("onClick force cancelled"); 
	      return; 
	    } 
	    
		int id = v.getId();
		// Both the title's left button and its close button pop one fragment; other ids are
		// ignored.
		if (id == R.id.sns_title_left) {
			prevFragment();
		} else if (id == R.id.sns_title_close) {
			prevFragment();
		}
	}
	
	@Override
	public void onIncentiveHaveAlready() {
		dismissProgress();
	}

	@Override
	public void onIncentiveGetFailed() {
		dismissProgress();
		// The failure toast appears only in debug builds.
		if (ConfigUtil.isDebug()) {
			ToastUtil.showToast(this, "インセンティブの取得に失敗しました");
		}
	}
	
	
	/**
	 * Sets the first-follow flag in UserInfoManager if it is not already set, then sends a request
	 * only when IncentiveManager holds no info for incentive 8. The progress dialog shown here is
	 * closed by the listener callbacks. Any pending logOptions are stamped with the flag true and
	 * cleared, so a later call does not repeat the stamp.
	 */
	protected void getIncentive() {
		
		boolean state = getIncentiveFlagState();
		if(!state){
			setIncentiveFlag();
		}
		// 8: first-follow incentive
		if(!new IncentiveManager(this).hasIncentiveInfo(8)){
			showProgress();
			final String AppToken = UserInfoManager.getInstance(this).getAppToken();

			if(logOptions != null){
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.INCENTIVE_FIRST_FOLLOW, logOptions,true);
				logOptions = null;
			}
			new IncentiveManager(this).requestIncentive(AppToken, 8, this);
		}
	}
	

	public String getAppToken(){
		return UserInfoManager.getInstance(getApplicationContext()).getAppToken();
	}
	
	private boolean getIncentiveFlagState(){
		return UserInfoManager.getInstance(this).getFirstFollow();
	}
	
	private void setIncentiveFlag(){
		UserInfoManager.getInstance(this).setFirstFollow();
	}

	/**
	 * Set this so onActivityResult reaches the fragment.
	 */
	public void setCurrentFragment(Fragment fragment) {
		this.currentFragment = fragment;
	}
	
	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * Keyed by account identifier; an entry exists only while that account's follow request is
	 * pending, which blocks repeated taps.
	 */
	Map<String, CommonFragmentActivity$RunningFollowTaskControl> mRunningTaskMap = new HashMap<String, CommonFragmentActivity$RunningFollowTaskControl>();

	/**
	 * Returns without action when there is no app token. While a request for the same identifier
	 * is pending, it only refreshes the list. Otherwise the flag and followerCount flip before the
	 * request: a followed account with 10 followers shows as unfollowed with 9 at once, and the
	 * request asks for the new state, with true meaning follow.
	 */
	public void startFollowTask(ApiResponseSnsAccountsAccountDto dto, BaseAdapter adapter) {

		String appToken = UserInfoManager.getInstance(getParent()).getAppToken();

		if (StringUtils.isEmpty(appToken)) {
			return;
		}

		if (mRunningTaskMap.containsKey(dto.identifier)) {
			Logger.debug(TAG, "連打防止");
			adapter.notifyDataSetChanged();
			return;
		}

		if (SnsConstants.flagTrue.equals(dto.follow)) {
			dto.follow = SnsConstants.flagFalse;
			dto.followerCount--;
		} else {
			dto.follow = SnsConstants.flagTrue;
			dto.followerCount++;
		}

		adapter.notifyDataSetChanged();

		// The entry is stored before the task starts, so a tap arriving before the response hits
		// the pending check above.
		mRunningTaskMap.put(dto.identifier, new CommonFragmentActivity$RunningFollowTaskControl(this, dto, adapter));

		ApiRequestSnsPostFollowTask followTask = new ApiRequestSnsPostFollowTask(this, mPostFollowCallback);
		followTask.execute(appToken, SnsConstants.flagTrue.equals(dto.follow), dto.identifier);

		// Only the most recent call's target and segment are kept here.
		mFollowUserId = dto.identifier;
		mFollowUserSegment = ActivityLogger.getTargetSegment(getApplicationContext(), mFollowUserId, dto.userType);

	}

	String mFollowUserId;
	String mFollowUserSegment; 
	
	/**
	 * Runs when the follow task reports back, and matches the response to its pending entry by
	 * aptUserId.
	 */
	private AsyncTaskCallback<ApiRequestSnsPostFollowTask$ResponsePostFollow> mPostFollowCallback = new AsyncTaskCallback<ApiRequestSnsPostFollowTask$ResponsePostFollow>() {

		@Override
		public void notifyApiExecuted(ApiRequestSnsPostFollowTask$ResponsePostFollow result) {
			// The entry is removed whether or not the request succeeded, so the account can be
			// tapped again; the log stamp is sent only on success, and a failed request reverts the
			// optimistic toggle.
			CommonFragmentActivity$RunningFollowTaskControl taskControl = mRunningTaskMap.get(result.aptUserId);
			mRunningTaskMap.remove(result.aptUserId);
			// With no pending entry for aptUserId, nothing is stamped or flipped back.
			if (taskControl != null) {
			
				if (result.isNoneException()) {
					stampAsyncFollow(taskControl.dto.identifier, ActivityLogger.getTargetSegment(getApplicationContext(), taskControl.dto.identifier, taskControl.dto.userType));
				} else {
					// Undoes the flip made in startFollowTask, so in the example above 9
					// unfollowed goes back to 10 followed, then refreshes the adapter held in the
					// entry.
					if (SnsConstants.flagTrue.equals(taskControl.dto.follow)) {
						taskControl.dto.follow = SnsConstants.flagFalse;
						taskControl.dto.followerCount--;
					} else {
						taskControl.dto.follow = SnsConstants.flagTrue;
						taskControl.dto.followerCount++;
					}
					taskControl.adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
}
