/*
 * Shows a pull-to-refresh list of SNS notifications, either for the user's own activity (view type
 * 0) or for followed users (view type 1). The data comes from an API task, and its result arrives
 * in SnsNewsResponseCallback. onInitView reads the view type and builds the adapter.
 * createContentView wires up the list, the optional ad header and the first load, and loadData or
 * onResume trigger later loads. The newsTask field doubles as an in-flight guard that the callback
 * clears. Row taps become analytics events, a review-dialog reason and navigation to a photo's
 * timeline, while the UserInfoManager badge key is cleared on pause or reload and checked on
 * resume.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.mopub.mobileads.MoPubView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.settings.AlertQuestantDialog;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.NotificationMessage;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsNewsAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;

public class SnsNewsFragment extends PullToRefreshListFragment {
	private static final String TAG = SnsNewsFragment.class.getSimpleName();

	/**
	 * Non-null only while a notifications request is running; loadNews starts nothing while it is
	 * set, and SnsNewsResponseCallback resets it to null when the result arrives.
	 */
	ApiBaseTask<ApiRequestSnsNotificationDto, ApiResponseSnsNotificationsDto> newsTask;
	SnsNewsAdapter adapter;
	/**
	 * Last response accepted by the callback; it stays null until the first accepted load, which
	 * is what makes createContentView fetch on first display.
	 */
	ApiResponseSnsNotificationsDto response;

	private Callback<ApiResponseSnsNotificationsDto> responseCallback = new SnsNewsResponseCallback(this);
	private jp.co.solnevan.mtl.cameran.android.sns.adapter.NotificationActionListener rowListener = new NotificationActionListener(this);
	private MoPubView adView;
	/**
	 * Read from the "view_type" argument: 0 selects the user's own news and 1 the news of followed
	 * users, and each tracking method acts only for its own value.
	 */
	int viewType;

	/**
	 * Maps a notification action to the reason ReviewDialog receives; actions 1 and 12, 2 and 13,
	 * and 3 and 14 share reasons, and any unlisted action leaves the previous reason in place.
	 * onResume resets it to REASON_NONE after showing the dialog.
	 */
	void trackAction(int likeNews) {
		switch (likeNews) {
			case 0:
				ReviewDialog.setReason(ReviewDialog.REASON_1);
				break;
			case 1:
			case 12:
				ReviewDialog.setReason(ReviewDialog.REASON_2);
				break;
			case 2:
			case 13:
				ReviewDialog.setReason(ReviewDialog.REASON_3);
				break;
			case 3:
			case 14:
				ReviewDialog.setReason(ReviewDialog.REASON_4);
				break;
			case 6:
				ReviewDialog.setReason(ReviewDialog.REASON_5);
				break;
			case 8:
				ReviewDialog.setReason(ReviewDialog.REASON_9);
				break;
		}
	}

	/**
	 * Logs a tap with the user id from param; for actions 5, 4 and 7, param2 is added as a Twitter
	 * id, Facebook id or phone number respectively, action 0 logs just the user id, and any other
	 * action logs nothing.
	 */
	void trackNewsTap(int likeNews, String param, String param2) {
		LinkedHashMap<LogParam, String> option = EventCodes.ofUserId(param);
		switch (likeNews) {
			case 5:
				option.put(LogParam.twitter_id, param2);
				EventTracker.trackEventWithOptions(getActivity(), 4870, option);
				break;
			case 4:
				option.put(LogParam.facebook_id, param2);
				EventTracker.trackEventWithOptions(getActivity(), 4880, option);
				break;
			case 7:
				option.put(LogParam.tel_number, param2);
				EventTracker.trackEventWithOptions(getActivity(), 4890, option);
				break;
			case 0:
				EventTracker.trackEventWithOptions(getActivity(), 4860, option);
				break;
		}
	}

	/**
	 * Adds a 50dp MoPub banner as a list header, only when the log-upload feature flag is on and
	 * the list holds at most one header already. The view is kept in adView so onDestroy can
	 * destroy it.
	 */
	private void addAdHeader(ListView list) {
		if(list != null && list.getHeaderViewsCount() <= 1 && FeatureFlags.isLogUploadEnabled()){
			Context context = getAppContext();
			adView = new MoPubView(context);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 50));
			adView.setLayoutParams(params);
			adView.setBackgroundResource(R.color.sns_background_default);
			adView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			adView.loadAd();
			list.addHeaderView(adView);
		}
	}

	/**
	 * Opens the timeline for a single photo by pushing a TimelineFragment whose arguments are
	 * dto_type 1, the photo id and a from_news flag.
	 */
	void showPhotoDetail(String photoId){
		Fragment fragment = new TimelineFragment();
		Bundle args = new Bundle();
		args.putInt("dto_type", 1);
		args.putString("id", photoId);
		args.putBoolean("from_news", true);

		fragment.setArguments(args);
		pushFragment(fragment);
	}

	/**
	 * Logs taps on comment (action 13) and comment-like (action 14) notifications in the own-news
	 * view, choosing a single-user or multi-user event by otherUsersCount. The tap-type value
	 * comes from itemType, and an itemType missing from a switch adds no tap-type entry.
	 * targetPosts must hold at least one post, since get(0) is read unconditionally.
	 */
	void trackNotification(ApiResponseSnsNotificationsNotificationDto notification, int itemType) {
		// own news
		if (viewType == 0) {
			//o8 o8_person
			if (notification.action == 13) {
				if (notification.otherUsersCount == 0) {
					LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
					switch (itemType) {
						case 1:
							option.put(LogParam.news_o8_tap_type, "1");
							break;
						case 2:
							option.put(LogParam.news_o8_tap_type, "3");
							break;
						case 3:
							option.put(LogParam.news_o8_tap_type, "2");
							break;
					}

					option.put(LogParam.news_o8_comment_user, notification.user.identifier);
					option.put(LogParam.news_o8_photo_id, (notification.targetPosts.get(0)).identifier);
					EventTracker.trackEventWithOptions(getActivity(), 2391, option);
				} else {
					LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
					switch (itemType) {
						case 2:
							option.put(LogParam.news_o8_person_tap_type, "3");
							break;
						case 3:
							option.put(LogParam.news_o8_person_tap_type, "1");
							break;
						case 5:
							option.put(LogParam.news_o8_person_tap_type, "2");
							break;
					}
					option.put(LogParam.news_o8_person_comment_user, notification.user.identifier);
					option.put(LogParam.news_o8_person_photo_id, (notification.targetPosts.get(0)).identifier);
					// The total comment count includes the shown user plus the others; for
					// example, otherUsersCount 2 logs "3".
					option.put(LogParam.news_o8_person_comment_count, String.valueOf(notification.otherUsersCount + 1));
					EventTracker.trackEventWithOptions(getActivity(), 2392, option);
				}
			} else if (notification.action == 14) {
				if (notification.otherUsersCount == 0) {
					LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
					switch (itemType) {
						case 1:
							option.put(LogParam.news_o9_tap_type, "1");
							break;
						case 2:
							option.put(LogParam.news_o9_tap_type, "3");
							break;
						case 3:
							option.put(LogParam.news_o9_tap_type, "2");
							break;
					}

					option.put(LogParam.news_o9_comment_like_user, notification.user.identifier);
					option.put(LogParam.news_o9_photo_id, (notification.targetPosts.get(0)).identifier);
					option.put(LogParam.news_o9_comment_id, (notification.targetPosts.get(0)).commentIdentifier);
					EventTracker.trackEventWithOptions(getActivity(), 2393, option);
				} else {
					LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
					switch (itemType) {
						case 1:
							option.put(LogParam.news_o9_person_tap_type, "1");
							break;
						case 2:
							option.put(LogParam.news_o9_person_tap_type, "3");
							break;
						case 3:
							option.put(LogParam.news_o9_person_tap_type, "2");
							break;
					}
					option.put(LogParam.news_o9_person_comment_like_user, notification.user.identifier);
					option.put(LogParam.news_o9_person_photo_id, (notification.targetPosts.get(0)).identifier);
					option.put(LogParam.news_o9_person_comment_id, (notification.targetPosts.get(0)).commentIdentifier);
					option.put(LogParam.news_o9_person_comment_count, String.valueOf(notification.otherUsersCount + 1));
					EventTracker.trackEventWithOptions(getActivity(), 2394, option);
				}
			}
		}
	}

	/**
	 * Logs taps in the followed-users view for follow (0), like (12) and comment (13) actions;
	 * other actions log nothing. Each branch turns itemType into a tap point, which stays 0 when
	 * itemType is not listed.
	 */
	void trackFollowNotification(ApiResponseSnsNotificationsNotificationDto notification, String photoId, int itemType) {
		// news of followed users
		if (viewType == 1) {
			LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
			switch (notification.action) {
				case 0:
					option.put(LogParam.news_f1_follow_user_id, notification.user.identifier);
					option.put(LogParam.news_f1_user_id, notification.targetUser.identifier);
					int point = 0;
					switch (itemType) {
						case 1:
							point = 1;
							break;
						case 3:
							point = 2;
							break;
						case 4:
							point = 3;
							break;
					}
					option.put(LogParam.news_f1_tap_point, String.valueOf(point));
					EventTracker.trackEventWithOptions(getActivity(), 5430, option);
					break;
				case 12:
					// Like notifications split three ways: one user and exactly one post; one user
					// and several posts, logged with the photoId passed in rather than the first
					// target post; otherwise several users. With otherUsersCount 0 and postsCount
					// 0, neither of the first two tests holds, so the multi-user branch runs.
					if (notification.otherUsersCount == 0 && notification.postsCount == 1) {
						option.put(LogParam.news_f2_follow_like_user, notification.user.identifier);
						option.put(LogParam.news_f2_like_user, notification.targetUser.identifier);
						option.put(LogParam.news_f2_photo_id, (notification.targetPosts.get(0)).identifier);
						int point2 = 0;
						switch (itemType) {
							case 1:
								point2 = 1;
								break;
							case 2:
								point2 = 4;
								break;
							case 3:
								point2 = 2;
								break;
							case 4:
								point2 = 3;
								break;
						}
						option.put(LogParam.news_f2_tap_point, String.valueOf(point2));
						EventTracker.trackEventWithOptions(getActivity(), 5440, option);
					} else if (notification.otherUsersCount == 0 && notification.postsCount > 0) {
						option.put(LogParam.news_f2_more_follow_like_user, notification.user.identifier);
						option.put(LogParam.news_f2_photo_count, String.valueOf(notification.postsCount));
						option.put(LogParam.news_f2_more_photo_id, photoId);
						int point3 = 0;
						switch (itemType) {
							case 1:
								point3 = 1;
								break;
							case 2:
								point3 = 3;
								break;
							case 3:
							case 4:
								point3 = 2;
								break;
						}

						option.put(LogParam.news_f2_more_tap_point, String.valueOf(point3));
						EventTracker.trackEventWithOptions(getActivity(), 5450, option);
					} else {
						option.put(LogParam.news_f2_person_follow_like_user, notification.user.identifier);
						option.put(LogParam.news_f2_person_like_count, String.valueOf(notification.otherUsersCount + 1));
						option.put(LogParam.news_f2_person_like_user, notification.targetUser.identifier);
						option.put(LogParam.news_f2_person_photo_id, (notification.targetPosts.get(0)).identifier);
						int point4 = 0;
						switch (itemType) {
							case 2:
								point4 = 4;
								break;
							case 3:
								point4 = 1;
								break;
							case 4:
								point4 = 3;
								break;
							case 5:
								point4 = 2;
								break;
						}

						option.put(LogParam.news_f2_person_tap_point, String.valueOf(point4));
						EventTracker.trackEventWithOptions(getActivity(), 5460, option);
					}
					break;
				case 13:
					// One commenter versus several; the multi-user event adds otherUsersCount + 1
					// as the comment count.
					if (notification.otherUsersCount == 0) {
						int point5 = 0;
						switch (itemType) {
							case 1:
								point5 = 4;
								break;
							case 2:
								point5 = 3;
								break;
							case 3:
								point5 = 1;
								break;
							case 4:
								point5 = 2;
								break;
						}

						option.put(LogParam.news_f3_tap_type, String.valueOf(point5));
						option.put(LogParam.news_f3_follow_comment_user, notification.user.identifier);
						option.put(LogParam.news_f3_comment_user, notification.targetUser.identifier);
						option.put(LogParam.news_f3_photo_id, (notification.targetPosts.get(0)).identifier);
						EventTracker.trackEventWithOptions(getActivity(), 5470, option);
					} else {
						int point6 = 0;
						switch (itemType) {
							case 2:
								point6 = 4;
								break;
							case 3:
								point6 = 1;
								break;
							case 4:
								point6 = 3;
								break;
							case 5:
								point6 = 2;
								break;
						}

						option.put(LogParam.news_f3_person_tap_type, String.valueOf(point6));
						option.put(LogParam.news_f3_person_comment_user, notification.user.identifier);
						option.put(LogParam.news_f3_person_photo_id, (notification.targetPosts.get(0)).identifier);
						option.put(LogParam.news_f3_person_comment_count, String.valueOf(notification.otherUsersCount + 1));
						EventTracker.trackEventWithOptions(getActivity(), 5480, option);
					}
					break;
			}
		}
	}

	/**
	 * Hands each non-null user from the current response to CameranApp.releaseAccount, the
	 * counterpart of the cacheAccount calls made when the callback stores a response. The callback
	 * calls this before replacing an existing response. It does nothing when no response is held
	 * yet.
	 */
	final void onLoginSuccess() {
		if (response != null) {
			for (ApiResponseSnsNotificationsNotificationDto notification : response.notifications) {
				if (notification.user != null) {
					CameranApp.releaseAccount(notification.user);
				}
			}
		}
	}

	/**
	 * Starts a notifications request only when none is in flight, so repeated calls during a load
	 * are ignored. The request carries the account id as its token plus the current viewType, and
	 * the task is also registered through addAsyncTask.
	 */
	private void loadNews(boolean refresh) throws CoreException {
		if (newsTask == null) {

			newsTask = new NotificationsLoadTask(this, requireActivity(), responseCallback);

			// For a non-refresh load, the header progress is hidden before the request starts.
			if (!refresh) {
				Logger.debug(TAG, "showProgress startNewsApiTask");
				hideHeaderProgress();
			}
			ApiRequestSnsNotificationDto request = new ApiRequestSnsNotificationDto();
			request.token = getAccountId();
			request.viewType = viewType;
			newsTask.executeTask(request);

			addAsyncTask(newsTask);
		}
	}

	/**
	 * Builds the list view and adds the optional ad header before setting the adapter. News is
	 * fetched only when an account id exists and no response has been stored yet, so a recreated
	 * view keeps the adapter's loaded rows.
	 */
	@Override
	protected View createContentView(LayoutInflater lf,
									 ViewGroup parent, Bundle savedInstanceState) throws CoreException {
		View ret = lf.inflate(R.layout.sns_notification_layout, parent, false);
		findListView(ret);
		addAdHeader(listView);

		listView.setOnScrollListener(new NotificationScrollListener(this));

		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(adapter);
		if (getAccountId() != null) {
			if (response == null) {
				loadNews(false);
			}
		}
		return ret;
	}


	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		// The follow handler and adapter refer to each other: the adapter takes the handler, then
		// becomes its follow listener.
		final FollowButtonHandler followHandler = new FollowButtonHandler(this, requireActivity(), getAccountId());

		// getArguments() must not be null here; a missing "view_type" key yields 0, the own-news
		// view.
		viewType = getArguments().getInt("view_type");
		adapter = new SnsNewsAdapter(requireActivity(), 0, true, viewType, this, rowListener, followHandler);
		followHandler.setFollowListener(adapter);
	}

	/**
	 * Handles clicks: the footer refresh image reloads. A row icon, whose tag must be a
	 * NotificationMessage, logs the tap, records a review reason and opens the photo whose id is
	 * in news.text.
	 */
	@Override
	protected void onViewReady(View view) throws CoreException {
		final int viewId = view.getId();
		if (viewId == R.id.sns_footer_more_refresh_row_refresh_imageview) {
			loadNews(false);
		} else if (viewId == R.id.sns_news_row_icon_imageview) {
			final NotificationMessage news = (NotificationMessage) view.getTag();

			if (viewType == 0) {
				// trackNotification acts only on these two actions itself; the check just skips
				// the call for others.
				if (news.notification.action == 13 || news.notification.action == 14) {
					trackNotification(news.notification, 1);
				}
				// Reply actions 10 and 11 get an option map built from the first target post, with
				// the comment id added only when non-empty; other actions log the params prepared
				// on the message. Both use news.viewType as the event code.
				switch (news.notification.action) {
					case 10:
					case 11:
						LinkedHashMap<LogParam, String> option = new LinkedHashMap<LogParam, String>();
						option.put(LogParam.news_tap_type, "1");
						option.put(LogParam.news_reply_user_id, news.notification.user.identifier);
						option.put(LogParam.news_reply_photo_id, (news.notification.targetPosts.get(0)).identifier);
						if (StringUtils.isNotEmpty((news.notification.targetPosts.get(0)).commentIdentifier)) {
							option.put(LogParam.news_reply_com_id, (news.notification.targetPosts.get(0)).commentIdentifier);
						}
						EventTracker.trackEventWithOptions(getActivity(), news.viewType, option);
						break;
					default:
						EventTracker.trackEventWithOptions(getActivity(), news.viewType, news.params);
				}
			} else {
				// In the followed-users view, the photo id in news.text is what the multi-photo
				// like case logs.
				trackFollowNotification(news.notification, news.text, 1);
			}

			trackAction(news.notification.action);

			showPhotoDetail(news.text);
		}
	}

	/**
	 * A reload first clears the badge key and updates the home badge; the cast requires the parent
	 * to be SnsHomeActivity. It then loads, which is ignored if a request is in flight, and logs
	 * either a reload event or a first-load event.
	 */
	@Override
	public void loadData(boolean reload) {
		Logger.debug(TAG, "reload viewType:%d", viewType);
		try {
			if (reload) {
				UserInfoManager ui = UserInfoManager.getInstance(requireActivity());
				ui.setBadgeKey("0");
				((SnsHomeActivity) requireParentActivity()).updateNotificationBadge();
			}
			loadNews(reload);

			EventTracker.trackEventWithOptions(getActivity(), reload ? 2510 : 2520, null);
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDestroy() {
		// The banner is destroyed and the reference dropped so it does not outlive the fragment.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	/**
	 * Marks notifications as seen by setting the badge key to "0", so onResume does not refresh
	 * unless the key changes in the meantime; the badge update runs only under SnsHomeActivity.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			UserInfoManager ui = UserInfoManager.getInstance(getActivity());

			ui.setBadgeKey("0");
			if (requireParentActivity() instanceof SnsHomeActivity) {
				((SnsHomeActivity) requireParentActivity()).updateNotificationBadge();
			}
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/**
	 * Skips all work while the home activity is switching tabs. Otherwise it refreshes when the
	 * badge key is not "0" and logs a view event. For logged-in users it then shows the questant
	 * alert dialog if one is pending, and the review dialog if not.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showTabBar();

		try {
			Activity activity = getParentOrNull();
			boolean switching = (activity instanceof SnsHomeActivity) && ((SnsHomeActivity) activity).isSwitchingTabs();
			if (!switching) {

				final UserInfoManager userInfo = UserInfoManager.getInstance(requireActivity().getApplicationContext());
				if (!"0".equals(userInfo.getBadgeKey())) {
					refresh();
				}
				EventTracker.trackEventWithOptions(getActivity(), 180000, null);
				if (userInfo.isLoggedIn()) {
					if (AlertManager.getQuestantAlert(getActivity(), userInfo.getUniqueIdOrNull()) != null) {
						AlertQuestantDialog.showDialog(requireFragmentManager(), requireActivity());
					} else {

						// After the review dialog is shown, the reason recorded by trackAction is
						// reset so that a later resume starts without one.
						ReviewDialog.showDialog(requireFragmentManager(), requireActivity());

						//Reset
						ReviewDialog.setReason(ReviewDialog.REASON_NONE);
					}

				}
			}
		} catch (CoreException e) {
			Logger.error(e);
		}

	}


}
