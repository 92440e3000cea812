/*
 * Applies follow-state changes from a broadcast to the DTOs held in CameranApp's pending-object
 * list. onReceive reads either a single id with its state or a comma-separated ids list, then
 * starts a new thread running FollowStateChangeTask or FollowStateBatchTask. Both tasks call
 * updateFollowState, which walks the list and sets the follow flag on each matching account,
 * news-user or suggestion DTO. The list is read from these worker threads without locking, and a
 * concurrent change is caught and logged.
 */
package jp.co.solnevan.mtl.cameran.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ConcurrentModificationException;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsUserDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Sns方面のフォロー状態が変える時に呼ばれるレシーバ。 bundleに指定idとstateが入れられたで、テータが更新する。
 *
 */
public class SnsFollowStateChangeBroadcastReceiver extends
		BroadcastReceiver {

	/**
	 * TAG
	 */
	public static final String TAG = SnsFollowStateChangeBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		String ids = intent.getStringExtra("ids"); // for batch follow
		boolean state = intent.getBooleanExtra("state", false);
		// A missing count gives -1, and updateFollowState then leaves followerCount untouched
		// because it writes only counts of 0 or more.
		int followCount = intent.getIntExtra("count", -1);
		Logger.debug(TAG, "onRecive id:" + id + " state" + state
				+ " count" + followCount);
		// A single id takes precedence, and ids is read only when id is absent; the batch path
		// always sets state to true and ignores the state extra.
		if (id != null) {
			new Thread(new FollowStateChangeTask(this, id, state, followCount)).start();
		} else if (ids != null) {
			// For example "a,b" gives {"a","b"}; split drops trailing empty strings, so "a,b,"
			// also gives two ids.
			String[] array = ids.split(",");
			new Thread(new FollowStateBatchTask(this, array, followCount)).start();
		}
	}

	/**
	 * Called from the worker threads started in onReceive; a null id returns before the list is
	 * touched.
	 */
	final void updateFollowState(String id, boolean state, int followCount) {
		if (id == null) return;
		ConcurrentModificationException exception = null;
		List list = CameranApp.getPendingObjects();
		Logger.info(TAG, "changeState listsize:" + list.size());
		try {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				// Only the account DTO also takes the follower count, and it stores follow as
				// SnsConstants flags rather than a boolean.
				if (obj instanceof ApiResponseSnsAccountsAccountDto) {
					ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) obj;
                    if (id.equals(dto.identifier)) {
                        dto.follow = state ? SnsConstants.flagTrue : SnsConstants.flagFalse;
                        if (followCount >= 0) {
                            dto.followerCount = followCount;
                        }
                    }
				} else if (obj instanceof SnsNewsUserDto) {
					SnsNewsUserDto dto = (SnsNewsUserDto) obj;
					if (id.equals(dto.identifier)) {
						dto.follow = state;
					}
				} else if (obj instanceof ApiResponseSnsSuggestionPostsDto) {
					ApiResponseSnsSuggestionPostsDto dto = (ApiResponseSnsSuggestionPostsDto) obj;
					if (id.equals(dto.identifier)) {
						dto.follow = state;
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			// The loop stops at the point of failure, so DTOs after it keep their old state; the
			// exception is only logged.
			exception = e;
			Logger.error(exception);
		}
	}
}
