/*
 * Sends follow or unfollow requests for users shown in notification rows and keeps each row's
 * toggle button in step with them. onFollowClick refuses a row with no user identifier, a disabled
 * button or a user whose request is still running, and only updates the toggle in those cases.
 * Otherwise it logs an event when following, records the notification in pendingFollows under the
 * user identifier, disables the button and starts the request. FollowResponseCallback later reads
 * and removes that entry. setSource must run before a click so the event carries the right type
 * and id.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsNewsAdapter;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

import calvizo.core.http.StringUtils;

public class FollowButtonHandler {
	final SnsNewsFragment fragment;
	
	/**
	 * Notifications whose follow request is in flight, keyed by user identifier;
	 * FollowResponseCallback removes each entry when its answer arrives.
	 */
	Map<String, ApiResponseSnsNotificationsNotificationDto> pendingFollows;
	Activity activity;

	private String followSource;
	private int notificationType;
	private String sourceId;

	public FollowButtonHandler(SnsNewsFragment fragment, Activity activity, String followSource) {
		this.fragment = fragment;
		this.pendingFollows = new HashMap<String, ApiResponseSnsNotificationsNotificationDto>();
		this.activity = activity;
		this.followSource = followSource;
	}

	/**
	 * Inverts the row's follow state, or only the toggle when the row has no user, and then
	 * enables the button again.
	 */
	void updateFollowButton(View view, ApiResponseSnsNotificationsNotificationDto notification) {
		toggleFollowState(view, notification);
		view.setEnabled(true);
	}

	/**
	 * Reports a tap only for a follow, never for an unfollow, using the type and id last given to
	 * setSource.
	 */
	void logFollowAction(String identifier, boolean follow) {
		if (follow) {
			fragment.trackNewsTap(notificationType, identifier, sourceId);
		}
	}

	/**
	 * With a user, the model flag is inverted and then drives the checked state, so the two end
	 * equal. Without a user only the toggle flips, and a null notification changes nothing. The
	 * view must be a ToggleButton or the cast fails.
	 */
	private void toggleFollowState(View view, ApiResponseSnsNotificationsNotificationDto notification) {
		if (notification != null && notification.user != null) {
			notification.user.follow = !notification.user.follow;
			((ToggleButton) view).setChecked(notification.user.follow);
		} else if (notification != null) {
			((ToggleButton) view).toggle();
		}
	}

	/**
	 * The type selects the event in onFollowClick, and the id is logged with it.
	 */
	public void setSource(int type, String id) {
		notificationType = type;
		sourceId = id;
	}

	public void onFollowClick(View view, ApiResponseSnsNotificationsNotificationDto notification, boolean follow) {
		// A missing user or identifier, or a button that is already disabled, leaves no request to
		// send, so only the button is updated.
		if (notification.user == null || StringUtils.isEmpty(notification.user.identifier) || !view.isEnabled()) {
			this.updateFollowButton(view, notification);
			return;
		}

		// 同じユーザーへのリクエストが処理中
		if (this.pendingFollows.containsKey(notification.user.identifier)) {
			updateFollowButton(view, notification);
			return;
		}

		// Types 0, 4, 5 and 7 each pick an event id and two parameters: tap type "3" and sourceId.
		// Any other type leaves eventId at 0 and the map empty, and the event is still sent.
		if (follow) {
			LinkedHashMap<LogParam, String> ebo = new LinkedHashMap<LogParam, String>();
            int eventId = 0;

			switch (notificationType) {
				case 0:
					eventId = 2360;

					ebo.put(LogParam.news_o4_tap_type, "3");
					ebo.put(LogParam.news_o4_user_id, sourceId);
					break;
				case 4:
					eventId = 2370;

					ebo.put(LogParam.news_o5_tap_type, "3");
					ebo.put(LogParam.news_o5_user_id, sourceId);
					break;
				case 5:
					eventId = 2380;

					ebo.put(LogParam.news_o6_tap_type, "3");
					ebo.put(LogParam.news_o6_tw_user_id, sourceId);
					break;
				case 7:
					eventId = 2390;

					ebo.put(LogParam.news_o7_tap_type, "3");
					ebo.put(LogParam.news_o7_tel_user_id, sourceId);
					break;
			}

            EventTracker.trackEventWithOptions(fragment.getActivity(), eventId, ebo);

		}

		// The entry is recorded before the request starts, so a second click for the same user
		// meets the pending check above until the callback removes it.
		this.pendingFollows.put(notification.user.identifier, notification);

		// The button stays disabled until the callback enables it again, and the isEnabled check
		// above refuses clicks meanwhile.
		view.setEnabled(false);

		ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(activity, new FollowResponseCallback(this, follow, view));
		task.follow(this.followSource, follow, notification.user.identifier);
	}

	/**
	 * Stores the given adapter in the fragment's adapter field.
	 */
	public void setFollowListener(SnsNewsAdapter listener) {
		fragment.adapter = listener;
	}

}
