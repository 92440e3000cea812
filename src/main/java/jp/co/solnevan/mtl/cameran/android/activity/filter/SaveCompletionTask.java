/*
 * Chooses where to go after an image save, based on activity.pendingAction, then clears the
 * pending state. Values 2, 3 and 4 call goToSnsHome, goToSnsFeed or goToLimitedTab. Any other
 * value, including -1, opens SnsShareActivity for the saved path.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.share.SnsShareActivity;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SaveCompletionTask implements Runnable {

	final FilterActivity activity;
	final String path;

	SaveCompletionTask(FilterActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		Logger.logFormat(FilterActivity.LOG_TAG, "onCompletionSaveImage toDest=%d", activity.pendingAction);
		try {
			switch (activity.pendingAction) {
			case 2:
				activity.goToSnsHome();
				break;
			case 3:
				activity.goToSnsFeed();
				break;
			case 4:
				// The identifier comes from the FilterManager item at clickedPosition, so that
				// index must still be valid.
				String shopUserIdentifier = FilterManager.getInstance().getItem(activity.clickedPosition).filterDto.shopUserIdentifier;
				activity.goToLimitedTab(shopUserIdentifier);
				break;
			default:
				final Intent intent = SnsShareActivity.newIntent(activity, path, activity.downloadRequested);
				BaseActivity.startActivitySafely(activity, intent);
				activity.overridePendingTransition(0, 0);
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
		// This reset runs after every branch, even after a caught CoreException, so the next save
		// starts clean.
		activity.downloadRequested = false;
		activity.pendingAction = -1;
	}

}
