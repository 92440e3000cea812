/*
 * Hosts the reward point screen in a single fragment container and carries point data between the
 * caller and that fragment. The caller's intent supplies an entry source and a starting balance,
 * and the fragment can update the balance and expiry through the setters. Every finish returns
 * both values to the caller as RESULT_OK. Activity results go first to an ActivityResultHandler
 * and fall back to default handling when it declines them.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardGetPointFragment;
import jp.co.solnevan.mtl.cameran.android.util.iab.ActivityResultHandler;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class RewardGetPointFragmentActivity extends BaseSnsActivity {

	private int source;
	private long currentPoint;
	private long expireDate;
	private ActivityResultHandler handler;

	/**
	 * RewardGetPointFragmentActivityを起動するIntentを生成
	 * 
	 * @param context
	 *            コンテキスト
	 * @param from
	 *            どこからか
	 * @param currentPoint
	 *            現在のポイント
	 * @return intent
	 */
	public static Intent createIntent(Context context, int from, long currentPoint) {
		Intent intent = new Intent(context, RewardGetPointFragmentActivity.class);
		intent.putExtra("from", from);
		intent.putExtra("currentPoint", currentPoint);
		return intent;
	}

	@Override
	protected void clearBackStack() {

	}

	@Override
	public boolean onBackKey(KeyEvent event) {
		try {
			// Back pops one fragment when any are stacked and closes the screen only from the
			// root; the key is always consumed, even if popping throws.
			if (getFragmentManagerSafe().getBackStackEntryCount() > 0) {
				popBackStackOrThrow();
			} else {
				finish();
			}
		} catch (CoreException | IllegalStateException e) {
			Logger.error(e);
		}
		return true;
	}

	public void setCurrentPoint(long currentPoint) {
		this.currentPoint = currentPoint;
	}

	public void setExpireDate(long expireDate) {
		this.expireDate = expireDate;
	}

	@Override
	public void finish() {

		// The result carries the latest balance and expiry; expireDate stays 0 unless
		// setExpireDate was called.
		Intent data = new Intent();
		data.putExtra("currentPoint", currentPoint);
		data.putExtra("expireDate", expireDate);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (handler == null) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			if (!handler.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			handler = new ActivityResultHandler(this);
			if (getIntent() != null) {
				// Missing extras default to source 0 and balance 0.
				source = getIntent().getIntExtra("from", 0);
				currentPoint = getIntent().getLongExtra("currentPoint", 0);
			}
			// commitAllowingStateLoss lets the replace go through even after state has been saved,
			// at the cost of possibly losing it on restore.
			getFragmentManagerSafe().beginTransaction().replace(R.id.fragment_layout, new RewardGetPointFragment())
					.commitAllowingStateLoss();

		} catch (CoreException e) {
			Logger.error(e);
			SnsHomeActivity.restartApp(this);
		}
	}

	public int getSource() {
      return source;
    }

	// 遷移元に応じた画面名を返す
	public String getSourceViewName() {
		String where = "";
		// Unknown sources such as 3 or -1 report the same name as 0.
		switch (source) {
			case 0 :
				where = "OthersTabView";
				break;
			case 1 :
				where = "FloatingPointView";
				break;
			case 2:
				where = "NeedMorePointDialog";
				break;
			default :
				where = "OthersTabView";
		}
		return where;
	}

	public long getCurrentPoint() {
		return currentPoint;
	}

	public ActivityResultHandler getHandler() {
		return handler;
	}
}
