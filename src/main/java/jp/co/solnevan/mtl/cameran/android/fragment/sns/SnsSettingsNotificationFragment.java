/*
 * Shows three tables of notification settings: likes, comments and follows. Each table has three
 * rows for off, from follows and from all. On view creation it loads the current settings from the
 * server and checkmarks one row per table. Each tap moves the checkmark and stamps an analytics
 * event, and if the row changed it posts all three settings together with two values carried over
 * from the loaded settings. Taps are ignored until loading has succeeded and while any request is
 * running. A failed post rolls the indices back to the values saved before the tap and redraws the
 * checkmarks.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSettingsDto;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostSettingsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsSettingsTask;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView.OnCellClickListener;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * [SNS]通知画面フラグメント
 * 
 */
@SuppressLint("InflateParams")
public class SnsSettingsNotificationFragment extends CommonFragment implements OnCellClickListener {

	/**
	 * Used as the log tag in onCreateViewExec.
	 */
	public static final String TAG = SnsSettingsNotificationFragment.class.getSimpleName();

	// Layout Parameta
	final private int TABLE_VIEW_MARGIN = 10;

	// CellTag
	public class Tag {
		/**
		 * Each cell stores one of these values as its view tag, and onCellClick reads it back. The
		 * groups are contiguous, so subtracting a group's first value gives a row index from 0 to
		 * 2.
		 */
		public static final int LIKE_OFF = 1;
		public static final int LIKE_FROM_FOLLOW = 2;
		public static final int LIKE_FROM_ALL = 3;

		public static final int COMMENT_OFF = 4;
		public static final int COMMENT_FROM_FOLLOW = 5;
		public static final int COMMENT_FROM_ALL = 6;

		public static final int FOLLOW_OFF = 7;
		public static final int FOLLOW_FROM_FOLLOW = 8;
		public static final int FOLLOW_FROM_ALL = 9;
	}

	// Layout
	RoundTableView mLikeRoundTableView;
	RoundTableView mCommentRoundTableView;
	RoundTableView mFollowRoundTableView;
	/**
	 * Each list holds the off, from follows and from all cells at indices 0, 1 and 2. setCheckbox
	 * and the tag offsets in onCellClick rely on this order.
	 */
	ArrayList<View> mLikeCellList;
	ArrayList<View> mCommentCellList;
	ArrayList<View> mFollowCellList;
	/**
	 * Resolved in onCreateExec before any cell is drawn, and applied by setCheckboxState to
	 * unselected and selected rows.
	 */
	private int mColorDefault;
	private int mColorSelected;

	// 現在の選択状態を保持
	int mLikeIndex = -1;

	/**
	 * A value of -1 means the settings are not loaded or failed to load. onCellClick ignores every
	 * tap while any of the three is negative.
	 */
	int mCommentIndex = -1;

	int mFollowIndex = -1;

	/**
	 * These hold the index from before the last tap, or the loaded or last accepted index for a
	 * setting not tapped since. The post error handler copies them back.
	 */
	int mLikeOldIndex = 0;

	int mCommentOldIndex = 0;

	int mFollowOldIndex = 0;

	// Task
	ApiRequestSnsSettingsTask mSettingsTask;

	ApiRequestSnsPostSettingsTask mPostSettingsTask;

	/**
	 * Stays null until the load succeeds, and setCheckbox draws nothing while it is null. The post
	 * request reads pushFriendType and openCameranIdType from it.
	 */
	ApiResponseSnsSettingsDto mSnsSettingsDto = null;

	/*
	 * 取得系Task
	 */
	private AsyncTaskCallback<ApiResponseSnsSettingsDto> mSettingsCallback = new AsyncTaskCallback<ApiResponseSnsSettingsDto>() {
		// The dto is stored before the setCheckbox calls because setCheckbox does nothing while
		// mSnsSettingsDto is null.
		public void onSuccess(ApiResponseSnsSettingsDto dto) {
			mSnsSettingsDto = dto;

			// Server values of 0 and 1 are kept and any other value becomes 2. For example, 5
			// becomes 2, so every index fits the three-cell lists.
			mLikeIndex = convTypeToType(dto.settings.pushLikeType);
			mCommentIndex = convTypeToType(dto.settings.pushCommentType);
			mFollowIndex = convTypeToType(dto.settings.pushFollowType);
			mLikeOldIndex = mLikeIndex;
			mCommentOldIndex = mCommentIndex;
			mFollowOldIndex = mFollowIndex;

			setCheckbox(mLikeCellList, mLikeIndex);
			setCheckbox(mCommentCellList, mCommentIndex);
			setCheckbox(mFollowCellList, mFollowIndex);

			// Clearing the task reference lets taps through, because onCellClick returns while
			// mSettingsTask is non-null.
			mSettingsTask = null;
			hideProgress();

		};

		public void onError(String code, String message) {
			showError(code, message);
			mSettingsTask = null;
			// With the indices at -1, onCellClick ignores every later tap after a failed load.
			mFollowIndex = -1;
			mCommentIndex = -1;
			mLikeIndex = -1;

			hideProgress();
		};
	};

	/*
	 * 送信系Task
	 */
	private AsyncTaskCallback<ApiResponseDto> mPostSettingsCallback = new AsyncTaskCallback<ApiResponseDto>() {
		public void onSuccess(final ApiResponseDto dto) {
			// Keeps the cached settings in step with what the server accepted. Advancing the old
			// indices makes any later error roll back to this state.
			mSnsSettingsDto.settings.pushLikeType = convIndexToType(mLikeIndex);
			mSnsSettingsDto.settings.pushCommentType = convIndexToType(mCommentIndex);
			mSnsSettingsDto.settings.pushFollowType = convIndexToType(mFollowIndex);
			mLikeOldIndex = mLikeIndex;
			mCommentOldIndex = mCommentIndex;
			mFollowOldIndex = mFollowIndex;

			mPostSettingsTask = null;

			hideProgress();
		};

		public void onError(String code, String message) {
			showError(code, message);

			// Restores the indices saved before the tap and redraws all three tables. The
			// untouched tables keep their rows because their old and current indices are equal.
			mLikeIndex = mLikeOldIndex;
			mCommentIndex = mCommentOldIndex;
			mFollowIndex = mFollowOldIndex;

			mPostSettingsTask = null;

			setCheckbox(mLikeCellList, mLikeIndex);
			setCheckbox(mCommentCellList, mCommentIndex);
			setCheckbox(mFollowCellList, mFollowIndex);

			hideProgress();
		};
	};

	/**
	 * SERVER TO APP
	 * 
	 * @param type
	 * @return
	 */
	final int convTypeToType(int type) {
		// Returns 0 for 0, 1 for 1 and 2 for any other value, including negatives.
		switch (type) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			default:
				type = 2;
				break;
		}

		return type;
	}

	/**
	 * APP TO SERVER
	 * 
	 * @param type
	 * @return
	 */
	private int convIndexToType(int type) {
		// Uses the same mapping as convTypeToType, so indices 0 to 2 are sent unchanged.
		switch (type) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			default:
				type = 2;
				break;
		}

		return type;
	}

	/**
	 * セルの作成
	 * 
	 * @param infrater
	 * @param title
	 * @param tag
	 */
	private View createTableViewCell(final LayoutInflater infrater, final int title, final int tag) {
		View view = infrater.inflate(R.layout.view_sns_settings_table_cell, null);
		TextView textView = (TextView) view.findViewById(R.id.textView_title);
		textView.setText(getStringSafety(title));
		// The int is boxed to an Integer, which is what the instanceof check in onCellClick
		// expects.
		view.setTag(tag);

		return view;
	}

	private void init(final View view, final LayoutInflater infrater) {
		// The application context is used to build the three RoundTableViews.
		Context context = this.getActivityNotNull().getApplicationContext();

		// back
		View backButton = view.findViewById(R.id.button_back);
		// The back button is handled in onClickExec.
		backButton.setOnClickListener(this);

		// Like
		{
			// The order of the adds sets the row index used elsewhere: off is 0, follow is 1 and
			// all is 2. This matches tag - 1 in onCellClick.
			mLikeCellList = new ArrayList<View>();
			View cell;
			// liked(off)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_off, SnsSettingsNotificationFragment.Tag.LIKE_OFF);
			mLikeCellList.add(cell);
			// liked(follow)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_follow, SnsSettingsNotificationFragment.Tag.LIKE_FROM_FOLLOW);
			mLikeCellList.add(cell);
			// liked(all)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_all, SnsSettingsNotificationFragment.Tag.LIKE_FROM_ALL);
			mLikeCellList.add(cell);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_liked_tableview);
			// Empties the container so it holds only the table added below.
			ViewUtil.removeAllViews(layout);

			// Passing this makes onCellClick receive taps from every row of the table.
			mLikeRoundTableView = new RoundTableView(context, mLikeCellList, this, TABLE_VIEW_MARGIN, 0);
			layout.addView(mLikeRoundTableView);

		}

		// Comment
		{
			// Same row order as the like table, and it matches tag - 4 in onCellClick.
			mCommentCellList = new ArrayList<View>();
			View cell;
			// comment(off)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_off, SnsSettingsNotificationFragment.Tag.COMMENT_OFF);
			mCommentCellList.add(cell);
			// comment(follow)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_follow, SnsSettingsNotificationFragment.Tag.COMMENT_FROM_FOLLOW);
			mCommentCellList.add(cell);
			// comment(all)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_all, SnsSettingsNotificationFragment.Tag.COMMENT_FROM_ALL);
			mCommentCellList.add(cell);

			LinearLayout tvlayout = (LinearLayout) view.findViewById(R.id.layout_comment_tableview);
			ViewUtil.removeAllViews(tvlayout);

			mCommentRoundTableView = new RoundTableView(context, mCommentCellList, this, TABLE_VIEW_MARGIN, 0);
			tvlayout.addView(mCommentRoundTableView);
		}

		// Follow
		{
			// Same row order again, and it matches tag - 7 in onCellClick.
			mFollowCellList = new ArrayList<View>();
			View cell;
			// follow(off)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_off, SnsSettingsNotificationFragment.Tag.FOLLOW_OFF);
			mFollowCellList.add(cell);
			// follow(follow)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_follow, SnsSettingsNotificationFragment.Tag.FOLLOW_FROM_FOLLOW);
			mFollowCellList.add(cell);
			// follow(all)
			cell = createTableViewCell(infrater, R.string.sns_title_settings_push_liked_all, SnsSettingsNotificationFragment.Tag.FOLLOW_FROM_ALL);
			mFollowCellList.add(cell);

			LinearLayout tvlayout = (LinearLayout) view.findViewById(R.id.layout_followed_tableview);
			ViewUtil.removeAllViews(tvlayout);

			mFollowRoundTableView = new RoundTableView(context, mFollowCellList, this, TABLE_VIEW_MARGIN, 0);
			tvlayout.addView(mFollowRoundTableView);
		}
	}

	/**
	 * チェックボックスの設定
	 * 
	 * @param cellViewGroup
	 * @param index
	 */
	final void setCheckbox(final ArrayList<View> cellViewGroup, final int index) {

		// Before loading finishes this draws nothing. After that, index must be between 0 and size
		// - 1. The load callback and the tap handler supply only 0 to 2.
		if (mSnsSettingsDto != null) {
			for (int i = 0; i < cellViewGroup.size(); i++) {
				View cell = cellViewGroup.get(i);
				setCheckboxState(cell, View.INVISIBLE);
			}

			// All rows were cleared first, so exactly one row ends up checked.
			View seletedCell = cellViewGroup.get(index);
			setCheckboxState(seletedCell, View.VISIBLE);
		}
	}

	/**
	 * チェックボックスの設定
	 * 
	 * @param cell
	 * @param state View.VISIBLEなどのステート
	 */
	private void setCheckboxState(final View cell, final int state) {
		ImageView imageView = (ImageView) cell.findViewById(R.id.imageView_checkbox);
		imageView.setVisibility(state);

		// A visible checkbox gets the selected colour. Any other state gets the default colour.
		int textColor = state == View.VISIBLE ? mColorSelected : mColorDefault;

		TextView textView = (TextView) cell.findViewById(R.id.textView_title);
		textView.setTextColor(textColor);
	}

	private void startSnsPostSettingsApiTask() {
		showProgress();
		mPostSettingsTask = new ApiRequestSnsPostSettingsTask(getActivityNotNull(), mPostSettingsCallback);
		addTask(mPostSettingsTask);
		// Sends the converted three indices plus pushFriendType and openCameranIdType unchanged
		// from the loaded settings. mSnsSettingsDto is non-null here because taps are only
		// accepted after a successful load.
		mPostSettingsTask.execute(getAppToken(), GCMManager.getRegistrationId(getActivityNotNull()), convIndexToType(mLikeIndex), convIndexToType(mCommentIndex), convIndexToType(mFollowIndex),
				mSnsSettingsDto.settings.pushFriendType, null,
				null,
				mSnsSettingsDto.settings.openCameranIdType);
	}

	private void startSnsSettingsApiTask() {
		// プログレス
		showProgress();

		// 非同期
		mSettingsTask = new ApiRequestSnsSettingsTask(getActivityNotNull(), mSettingsCallback);
		addTask(mSettingsTask);
		// The load request needs only the app token.
		mSettingsTask.execute(getAppToken());
	}

	@Override
	public void onCellClick(final ViewGroup cellViewGroup, final View cellView, final int row, final long id) {
		try {
			Object obj = cellView.getTag();
			// Cells without an Integer tag are ignored.
			if (obj != null && obj instanceof Integer) {
				// 初期化完了前はスキップ
				if (mLikeIndex < 0 || mCommentIndex < 0 || mFollowIndex < 0 || mSettingsTask != null || mPostSettingsTask != null) {
					return;
				}
				
				int tag = (Integer) obj;
				int type = 0;

				switch (tag) {

					case SnsSettingsNotificationFragment.Tag.LIKE_OFF:
					case SnsSettingsNotificationFragment.Tag.LIKE_FROM_FOLLOW:
					case SnsSettingsNotificationFragment.Tag.LIKE_FROM_ALL: {
						// The previous index is saved before it changes so that the post error
						// handler can restore it.
						mLikeOldIndex = mLikeIndex;
						// For example, LIKE_FROM_ALL (3) becomes index 2.
						mLikeIndex = tag - 1;
						setCheckbox(mLikeCellList, mLikeIndex);

						// Analytics
						type = 0;
						// The analytics value maps index 0 to 0, 1 to 2 and 2 to 1. For example,
						// the from all row sends "1".
						switch (mLikeIndex) {
							case 1:
								type = 2;
								break;
							case 2:
								type = 1;
								break;
						}
						LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
						params.put(l.type, String.valueOf(type));
						// The event is stamped even when the same row is tapped again.
						stampAsync(k.OTHER_SETTING_NOTICE_LIKE, params);

						
						// Tapping the row that is already selected sends no request.
						if (mLikeOldIndex == mLikeIndex) {
							return;
						}
						
						break;
					}
					case SnsSettingsNotificationFragment.Tag.COMMENT_OFF:
					case SnsSettingsNotificationFragment.Tag.COMMENT_FROM_FOLLOW:
					case SnsSettingsNotificationFragment.Tag.COMMENT_FROM_ALL: {
						mCommentOldIndex = mCommentIndex;
						// For example, COMMENT_OFF (4) becomes index 0.
						mCommentIndex = tag - 4;
						setCheckbox(mCommentCellList, mCommentIndex);

						// Analytics
						type = 0;
						switch (mCommentIndex) {
							case 1:
								type = 2;
								break;
							case 2:
								type = 1;
								break;
						}
						LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
						params.put(l.type, String.valueOf(type));
						stampAsync(k.OTHER_SETTING_NOTICE_COMMENT, params);

						
						if (mCommentOldIndex == mCommentIndex) {
							return;
						}
						
						break;
					}

					case SnsSettingsNotificationFragment.Tag.FOLLOW_OFF:
					case SnsSettingsNotificationFragment.Tag.FOLLOW_FROM_FOLLOW:
					case SnsSettingsNotificationFragment.Tag.FOLLOW_FROM_ALL: {
						mFollowOldIndex = mFollowIndex;
						// For example, FOLLOW_FROM_FOLLOW (8) becomes index 1.
						mFollowIndex = tag - 7;
						setCheckbox(mFollowCellList, mFollowIndex);

						// Analytics
						type = 0;
						switch (mFollowIndex) {
							case 1:
								type = 2;
								break;
							case 2:
								type = 1;
								break;
						}
						LinkedHashMap<l, String> params = new LinkedHashMap<l, String>();
						params.put(l.type, String.valueOf(type));
						stampAsync(k.OTHER_SETTING_NOTICE_FOLLOW, params);

						
						if (mFollowOldIndex == mFollowIndex) {
							return;
						}
						
						break;
					}
				}

				// 設定情報の送信
				startSnsPostSettingsApiTask();

			}
		} catch (CoreException e) {
			// The exception is only logged, so the tap has no further effect.
			Logger.logException(e);
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// These colours must be set before setCheckbox runs, because setCheckboxState reads them.
		mColorDefault = getResources().getColor(R.color.font_sns_textview_disabled);
		mColorSelected = getResources().getColor(R.color.font_sns_textview_highlight);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView()");
		// GCMの再登録
		GCMManager.registerRefresh(this.getAppContext());

		// xml
		final View view = inflater.inflate(R.layout.fragment_sns_settings_notification, container, false);

		// 初期化
		init(view, inflater);

		// API
		startSnsSettingsApiTask();

		// The view is returned while the settings request is still running. The checkmarks appear
		// when it succeeds.
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showTabWidget();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onClickExec(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.button_back: {
				// The event is stamped before returning to the previous fragment.
				stampAsync(k.OTHER_SETTING_NOTICE_BACK);
				((CommonFragmentActivity) getActivityNotNull()).prevFragment();
			}
				break;
		}
	}
}
