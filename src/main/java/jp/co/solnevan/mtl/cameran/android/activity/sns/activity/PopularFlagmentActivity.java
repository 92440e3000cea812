/*
 * Popular tab screen: on creation it adds a SnsPopularTabFragment to the shared frame container
 * and keeps a reference, so clearStackExec can rebuild it and onDestroy can clear its data. Back
 * handling defers to the base class unless mValidBackKey is false, in which case the key is
 * consumed.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity$SnsWelcomeInterface;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsPopularTabFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class PopularFlagmentActivity extends CommonFragmentActivity implements SnsWelcomeActivity$SnsWelcomeInterface {
	
	private SnsPopularTabFragment popFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		try {
			super.onCreate(savedInstanceState);

			popFragment = new SnsPopularTabFragment();

			getSupportFragmentManagerNotNull().beginTransaction()
			.add(R.id.frameLayout, popFragment).commit();				
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
			SnsHomeActivity.restartActivity(this);
		}
		
	}

	@Override
	public boolean onBackKeyUp(KeyEvent event) {
		return mValidBackKey? super.onBackKeyUp(event): true; 
	}

	@Override
	public void onDestroy() {
		// Clears the tab fragment's data before the superclass teardown runs.
		if (popFragment != null) {
			popFragment.clearData();
		}
		super.onDestroy();
	}
	

	@Override
	protected void clearStackExec() throws calvizo.core.exception.CoreException {
		Logger.debug("clearStackExec"); 
		// Calls prevFragment for as long as the back stack count stays above zero.
		while (getSupportFragmentManagerNotNull().getBackStackEntryCount() > 0){
			Logger.warn("clearStack"); 
			prevFragment();
		}

		// A new popular tab replaces whatever remains in the container, committed with commitAllowingStateLoss().
		popFragment = new SnsPopularTabFragment();
		getSupportFragmentManagerNotNull().beginTransaction()
			.replace(R.id.frameLayout, popFragment)
			.commitAllowingStateLoss();
		
	}
	

	@Override
	public void onResultWelcome(int resultcode) {
		// Only RESULT_OK makes the parent home activity reload, passing tab index 1.
		int tabIndex = 1; 
		if(resultcode == Activity.RESULT_OK) {
			((SnsHomeActivity) getParent()).reloadAfterRegister(tabIndex); 
		}
		
		
	}


}
