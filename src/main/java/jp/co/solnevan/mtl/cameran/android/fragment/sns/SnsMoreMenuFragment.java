/*
 * Builds the "more" menu screen of the SNS home tab: it inflates one of two layouts, registers
 * this fragment as listener on every menu cell, and onClickExec routes each click by view id to a
 * fragment, an activity, a browser intent or a signup popup, depending on login state. On each
 * resume it performs any one-shot jump to friend search or settings requested through arguments.
 * It then refreshes the profile cell, starts the limited-wallpaper request if no task is held, and
 * recomputes the news, wallpaper and limited-wallpaper badges. Limited-wallpaper groups are shown
 * as one fixed cell plus inflated rows of three, each image tagged with its group DTO so a click
 * can pass it on. Tasks go through addTask and bitmaps are tracked in lists so onDestroy can
 * remove the tasks and release the bitmaps.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.NoticeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.WallpaperListActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.MyPageFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLimitWallpaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLimitedWallpaperItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperListDto;
import jp.co.solnevan.mtl.cameran.android.fragment.ReviewAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.SettingsFragment;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestLimitedWallpaperTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsGetMailAddressStatusTask;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;

/**
 * Lint for inflating without a parent view is suppressed for the class, as setLimitedWallPaperMenu
 * inflates each wallpaper row with a null root before adding it to a layout.
 */
@SuppressLint("InflateParams")
public class SnsMoreMenuFragment extends CommonFragment {

	public static final String TAG = SnsMoreMenuFragment.class.getSimpleName();

	/**
	 * Same string as the argument key read in onCreateExec; a true value there makes onResume open
	 * friend search once.
	 */
	public static final String TO_FIND_FRIEND = "to_find_friend";

	/** ユーザ情報 */
	private UserInfoManager mUserInfoManager;

	/** ステータス取得用タスク */
	ApiRequestSnsGetMailAddressStatusTask mGetStatusTask;

	/** お知らせ数バッチ */
	private TextView mNewsBadgeTextView;

	/** 壁紙数バッチ */
	private TextView mWallpapaerBadgeTextView;

	/** コンテキスト */
	Context mContext;

	/** アイコン */
	Bitmap mIcon;

	/** チュートリアル画面 */
	private RelativeLayout mTutorialLayout;

	/**
	 * Views showing bitmaps owned by this fragment; removeCacheAll clears their images before any
	 * bitmap is recycled.
	 */
	List<ImageView> mImageViewList = new ArrayList<ImageView>();
	List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	/** 友だち検索へ遷移する画面か否か */
	private boolean mToFindFriend;

	/** 設定画面へ遷移する画面か否か */
	private boolean mToSettingsOpenScreen;

	/** 期間限定壁紙 */
	private TextView mLimitedWallpaperBadgeTextView;
	/**
	 * A new task is created only while this field is null, and it is registered with addTask so
	 * removeTaskAll in onDestroy covers it.
	 */
	ApiRequestLimitedWallpaperTask mLimitedWallpaperTask;
	/**
	 * May be null; then the badge count is 0, setLimitedWallPaperMenu draws nothing, and wallpaper
	 * clicks open the fragment without arguments.
	 */
	ApiResposeLimitedWallPaperListDto mLimitedWallpaperDto;

	/**
	 * Callback handed to the limited-wallpaper task when startLimitedWallpaperTask creates it.
	 */
	private AsyncTaskCallback<ApiResposeLimitedWallPaperListDto> mLimitedWallpaperListener = new fj(this);

	/**
	 * 期間限定壁紙の未確認数を取得
	 * 
	 * @param wallpaperList
	 */
	private int getLimitedWallPaperBudge(List<ApiResponseLimitedWallpaperItemDto> wallpaperList) {
		// Counts items whose wcompleteType is 1 and whose widentifier is not among the opened IDs,
		// which are stored as one slash-separated string. Example: stored "a/b" with items a(1),
		// c(1), d(0) gives 1, since a was opened and d has another type.
		int count = 0;

		String id = UserInfoManager.getInstance(getActivityNotNull()).getOpenedLimitedWallpaper();

		// With nothing stored, every item of type 1 counts as unseen; an empty list gives 0 on
		// either branch.
		if(id == null){
			for (ApiResponseLimitedWallpaperItemDto itemDto : wallpaperList) {
				if (itemDto.wcompleteType == 1) {
					count++;
				}
			}
		}else{
			// Each split part is compared to the identifier by exact string equality.
			String[] ids = id.split("/");
			for (ApiResponseLimitedWallpaperItemDto itemDto : wallpaperList) {
				if (itemDto.wcompleteType == 1) {
					boolean contains = false;
					for (String savedId : ids) {
						if (savedId.equals(itemDto.widentifier)) {
							contains = true;
							break;
						}
					}
					if (!contains) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * 初期化
	 */
	private void init(View rootView) {

		// Each cell uses this fragment as listener; onClickExec switches on these ids.
		rootView.findViewById(R.id.sns_more_menu_cell_find_friends).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_settings).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_profile).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_news).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_wallpapers).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_reward).setOnClickListener(this);

		// Album and collage cells are wired only when the store check is false, the same check
		// that picks the layout in onCreateViewExec.
		if (!isAmazonAndroidStoreApp()) {
			rootView.findViewById(R.id.sns_more_menu_cell_album).setOnClickListener(this);
			rootView.findViewById(R.id.sns_more_menu_cell_share).setOnClickListener(this);
		}

		rootView.findViewById(R.id.sns_more_menu_cell_wallpaper_one).setOnClickListener(this);

		rootView.findViewById(R.id.sns_more_menu_cell_twitter).setOnClickListener(this);
		rootView.findViewById(R.id.sns_more_menu_cell_facebook).setOnClickListener(this);

		mNewsBadgeTextView = (TextView) rootView.findViewById(R.id.sns_more_menu_news_count_text_view);
		mWallpapaerBadgeTextView = (TextView) rootView.findViewById(R.id.sns_more_menu_wallpaper_count_text_view);
		mLimitedWallpaperBadgeTextView = (TextView) rootView.findViewById(R.id.sns_more_menu_cell_wallpaper_one_count_text_view);

		// On 16:10 screens each badge's right margin grows by 40 dp converted to pixels; the
		// badges sit in different parent layouts, hence the two LayoutParams types.
		if (CameranDisplayUtil.isAspect16to10(mContext)) {
			int adjust = calvizo.core.http.DisplayUtils.dpToPx(mContext, 40);

			FrameLayout.LayoutParams mp1 = (FrameLayout.LayoutParams) mNewsBadgeTextView.getLayoutParams();
			mp1.setMargins(mp1.leftMargin, mp1.topMargin, mp1.rightMargin + adjust, mp1.bottomMargin);

			FrameLayout.LayoutParams mp2 = (FrameLayout.LayoutParams) mWallpapaerBadgeTextView.getLayoutParams();
			mp2.setMargins(mp2.leftMargin, mp2.topMargin, mp2.rightMargin + adjust, mp2.bottomMargin);

			android.widget.RelativeLayout.LayoutParams mp4 = (android.widget.RelativeLayout.LayoutParams) mLimitedWallpaperBadgeTextView.getLayoutParams();
			mp4.setMargins(mp4.leftMargin, mp2.topMargin, mp4.rightMargin + adjust, mp4.bottomMargin);
		}
	}

	/**
	 * 初期化
	 */
	private void initTutorial(View layout) {

		// The capture button is the guide's only wired control; onClickExec closes the guide when
		// it is tapped.
		mTutorialLayout.findViewById(R.id.guide_capture_btn).setOnClickListener(this);

		// 16:10対応
		if (CameranDisplayUtil.isAspect16to10(mContext)) {
			RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) ((ImageView) mTutorialLayout.findViewById(R.id.guide_capture_img)).getLayoutParams();
			// Only the width of the guide image changes on 16:10 screens; the height stays as the
			// layout sets it.
			mp.width = calvizo.core.http.DisplayUtils.dpToPx(mContext, 380);
		}
	}

	/**
	 * ガイドを非表示にする
	 */
	public void dismissGuide() {

		Logger.debug(TAG, "dismissGuide");

		// タブを押せるようにする
		setEnableTabWidget(true);

		// The null check lets this run when no guide is shown; clearing the field afterwards is
		// what lets onClickExec handle menu cells again.
		if (mTutorialLayout != null) {
			mTutorialLayout.setVisibility(View.GONE);
		}

		mTutorialLayout = null;

		// システムボタン操作許可
		((CommonFragmentActivity) getActivityNotNull()).setValidBackKey(true);
	}

	/**
	 * Images are detached from their views before any bitmap is recycled, so no view is left
	 * drawing a recycled bitmap.
	 */
	private void removeCacheAll() {
		for (ImageView iv : mImageViewList) {
			iv.setImageBitmap(null);
		}
		mImageViewList.clear();
		if (mIcon != null) {
			mIcon.recycle();
			mIcon = null;
		}
		for (Bitmap bitmap : mBitmapList) {
			bitmap.recycle();
		}
		mBitmapList.clear();
	}

	/**
	 * Clicks are ignored during an animation; otherwise the guide button closes the guide, and
	 * menu cells are handled only while no guide layout is held.
	 */
	@Override
	protected void onClickExec(View view) throws calvizo.core.exception.CoreException {
		// アニメーション中の場合
		if (mAnimationingFlg) {
			Logger.debug(TAG, "onClickCancel");

		} else if ((view.getId() == R.id.guide_capture_btn)) {
			// ガイドを閉じる
			dismissGuide();

		} else if (mTutorialLayout == null) {

			// Login state is read once per click for the reward and profile cells; the settings
			// cell checks it again itself.
			boolean registSns = UserInfoManager.isRegistSns(this);

			switch (view.getId()) {
			case R.id.sns_more_menu_cell_find_friends:

				// ポップアップが重なるのを防ぐため次回に表示する
				ReviewAlertDialogFragment.setShowNextTime(getActivityNotNull(), false);

				// スタンプ 友だち追加画面へ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_ADD_FRIEND, null, true);
				startFragment(new SnsFindAddFriendFragment(), null, 1);
				break;

			case R.id.sns_more_menu_cell_settings:

				// ログイン時
				if (UserInfoManager.isRegistSns(this)) {
					// スタンプ SNS 設定画面に移動
					stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_SETTING, null, true);
					// Logged-in users get the SNS settings fragment, others the plain settings
					// fragment.
					nextFragment(new SnsSettingsFragment(), 1);
				} else {
					nextFragment(new SettingsFragment(), 1);
				}
				break;

			case R.id.sns_more_menu_cell_news:
				// スタンプ お知らせ画面へ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_OFFICIALNEWS, null, true);
				// Started from the parent activity with request code 106, so the result is
				// delivered to the parent, not to this fragment.
				getActivityNotNull().getParent().startActivityForResult(new Intent(mContext, NoticeActivity.class), 106);
				getActivityNotNull().getParent().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.sns_more_menu_cell_wallpapers:
				// スタンプ 壁紙画面へ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_WALLPAPER, null, true);
				startActivitySafety(new Intent(mContext, WallpaperListActivity.class));
				// The slide transition is applied on the parent activity, which hosts this screen.
				getActivityNotNull().getParent().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case R.id.sns_more_menu_cell_reward:
				// Unregistered users get the signup popup; registered users reach the points
				// screen only when the network check passes, otherwise nothing is started.
				if (registSns) {
					// ポイント獲得画面へ遷移
					if (checkNetworkConnectedWithErrorMsg(mContext)) {
						Intent intent = RewardGetPointFragmentActivity.a(mContext, 0, 0L);
						getActivityNotNull().getParent().startActivityForResult(intent, 108);
					}
				} else {
					// 未ログイン時は会員登録ポップアップ表示
					((SnsHomeActivity) getActivityNotNull().getParent()).showSignupPopup("root_profile", "8", new fl(SnsMoreMenuFragment.this));
				}
				break;

			case R.id.sns_more_menu_cell_album:
				// スタンプ アルバムへ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_ALBUM);
				jp.co.solnevan.mtl.cameran.android.util.d.a(getActivityNotNull(), jp.co.solnevan.mtl.cameran.android.constants.i.a[0], jp.co.solnevan.mtl.cameran.android.constants.i.a[1]);
				break;

			case R.id.sns_more_menu_cell_share:
				// スタンプ コラージュへ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_COLLAGE);
				jp.co.solnevan.mtl.cameran.android.util.d.a(getActivityNotNull(), jp.co.solnevan.mtl.cameran.android.constants.i.b[0], jp.co.solnevan.mtl.cameran.android.constants.i.b[1]);
				break;

			// One case serves the fixed first wallpaper cell and every cell of the inflated rows,
			// all tagged with their group DTO in setLimitedWallPaperMenu.
			case R.id.sns_more_menu_cell_wallpaper_one:
			case R.id.sns_more_menu_cell_wallpaper_one_six:
			case R.id.sns_more_menu_cell_wallpaper_one_five:
			case R.id.sns_more_menu_cell_wallpaper_one_four: {
				// スタンプ 期間限定壁紙画面へ遷移
				stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTH_LIMITED_WALLPAPER, true);
				Fragment fragment = new SnsLimitedWallpaperFragment();
				// The tagged DTO is passed only once a list has been loaded; without one the
				// fragment starts with no arguments.
				if (mLimitedWallpaperDto != null) {
					ApiResposeLimitedWallPaperDto wallPaperDto = (ApiResposeLimitedWallPaperDto) view.getTag(R.id.wallpared_group_list_data_dto);
					Bundle bundle = new Bundle();
					bundle.putParcelable("key_wallpaper_data", wallPaperDto);
					fragment.setArguments(bundle);

				}
				startFragment(fragment, null, 1);
				break;
			}

			case R.id.sns_more_menu_cell_twitter:
				// ネットワーク接続チェック

				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					// スタンプ 公式Twitterへ遷移
					stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_OFFICIALTWITTER, null);
					// The official page opens in whatever app handles the view intent, and only
					// after the network check passes.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_official")));
				}
				break;

			case R.id.sns_more_menu_cell_facebook:
				// ネットワーク接続チェック
				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					// スタンプ 公式Facebookへ遷移
					stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_OFFICIALFACEBOOK, null);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.official")));
				}
				break;

			case R.id.sns_more_menu_cell_profile:
				// スタンプ プロフィールへ遷移
				if (registSns) {
					stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_PROFILE, null, true);
					// start profile fragment.
					Bundle bundle = new Bundle();
					// プロフィール情報
					bundle.putInt("dto_type", 1);
					// dto_type 1 with the signup id makes the timeline fragment show the user's
					// own profile.
					bundle.putString("id", getSignupId());
					startFragment(new SnsTimelinesFragment(), bundle, 1);
				} else {
					// 未ログイン時は会員登録ポップアップ表示
					((SnsHomeActivity) getActivityNotNull().getParent()).showSignupPopup("root_profile", "8", new fk(SnsMoreMenuFragment.this));
				}
				break;

			case R.id.sns_more_menu_cell_mail_address:
				// スタンプ メールアドレス変更へ遷移
				if (checkNetworkConnectedWithErrorMsg(getActivityNotNull())) {
					stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTH_MODEL_CHANGE_BTN, true);
					// Opens the mail-address flow indirectly: the status request runs, and its
					// result arrives in mGetStatusCallback.
					startGetMailAddressStatusTask();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * ステータス取得コールバック
	 */
	private AsyncTaskCallback<ApiResponseSnsGetMailAddressStatusDto> mGetStatusCallback = new fq(this);

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.debug("onCreateExec");
		// アプリケーションのコンテキストの取得
		mContext = getActivityNotNull().getApplicationContext();

		// 引数の取得(友だち検索へ)
		if (getArguments() != null) {
			// Both flags default to false when absent; onResume acts on each at most once.
			mToFindFriend = getArguments().getBoolean("to_find_friend");
			mToSettingsOpenScreen = getArguments().getBoolean("to_settings_open_screen");
		}
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("onCreateViewExec");

		// ユーザ情報クラス
		mUserInfoManager = UserInfoManager.getInstance(getActivityNotNull());

		View layout = null;

		// アマゾン
		if (isAmazonAndroidStoreApp()) {
			// Either layout must contain every cell that init looks up, or init fails on a null
			// view.
			layout = inflater.inflate(R.layout.sns_more_menu_amazon_fragment, container, false);
		} else {
			layout = inflater.inflate(R.layout.sns_more_menu_fragment, container, false);
		}

		// 初期化
		init(layout);

		return layout;
	}

	@Override
	public void onDestroy() {

		// Tasks are removed and bitmaps released before the superclass teardown.
		Logger.debug(TAG, "onDestroy");

		// 非同期タスク削除
		removeTaskAll();

		// キャッシュ削除
		removeCacheAll();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Undoes the guide's locks on leaving: progress is closed, tabs and the back key are
		// enabled; a CoreException is ignored so super.onPause still runs.
		Logger.debug(TAG, "onPause");

		// ダイアログのキャンセル
		dismissProgress();

		// タブを押せるようにする
		setEnableTabWidget(true);

		// システムボタン操作許可
		try {
			((CommonFragmentActivity) getActivityNotNull()).setValidBackKey(true);
		} catch (calvizo.core.exception.CoreException e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");
		super.onResume();

		showTabWidget();

		// A null activity skips all refresh work below.
		MyPageFragmentActivity activity = (MyPageFragmentActivity) getActivity();

		if (activity != null) {
			activity.setCallReloadAfterRegister(true);

			// 友だち検索画面へ遷移する場合
			if (mToFindFriend) {
				// ポップアップが重なるのを防ぐため次回に表示する
				ReviewAlertDialogFragment.setShowNextTime(activity, false);

				// Forced jumps run once because each flag is cleared after its fragment starts;
				// friend search wins if both flags are set.
				startFragment(new SnsFindAddFriendFragment(), null, 1);
				// 遷移は一度だけ
				mToFindFriend = false;
			}
			// 設定画面へ遷移する場合
			else if (mToSettingsOpenScreen) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("to_settings_open_screen", true);
				startFragment(new SnsSettingsFragment(), bundle, 1);
				// 遷移は一度だけ
				mToSettingsOpenScreen = false;
			}

			try {
				// setProfileCell may return early while an icon is fetched; the badge work below
				// still runs.
				setProfileCell(getView());

				// The request is sent only when no task is held.
				startLimitedWallpaperTask();

				if (mUserInfoManager == null) {
					mUserInfoManager = UserInfoManager.getInstance(getActivityNotNull());
				}

				// The read count is recomputed before it is subtracted below.
				mUserInfoManager.computeNoticeReadCountAndSave();

				SnsHomeActivity parent = (SnsHomeActivity) activity.getParent();
				if (parent != null) {
					// The parent's tab badge gets the current list, which can still be null here.
					parent.setOtherTabBadge(mLimitedWallpaperDto);
				}

				// Unread news is notices minus read, floored at zero: 3 notices and 5 read gives
				// -2, which becomes 0 and hides the badge.
				int newsCount = mUserInfoManager.getNoticeCount() - mUserInfoManager.getNoticeReadCount();
				newsCount = newsCount < 0 ? 0 : newsCount;
				int wallpaperbadgeCount = mUserInfoManager.getBadgeCount();
				Logger.debug(TAG, "wallpaperbadgeCount:" + wallpaperbadgeCount);
				setNewsBadge(newsCount);
				setWallpaperBadge(wallpaperbadgeCount);

				// 期間限定壁紙バッジ
				setLimitedWallpaperBadge();

			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 期間限定壁紙
	 */
	private void startLimitedWallpaperTask() {
		// Unregistered users send their default locale and skip the token check; registered users
		// send the app token instead.
		if (mLimitedWallpaperTask == null) {
			ApiRequestLimitWallpaperDto dto = new ApiRequestLimitWallpaperDto();
			mLimitedWallpaperTask = new ApiRequestLimitedWallpaperTask(mContext, mLimitedWallpaperListener);
			// 未ログイン時
			if (!UserInfoManager.isRegistSns(this)) {
				dto.locale = Locale.getDefault().toString();// locale
				mLimitedWallpaperTask.setExecTokenCheck(false);
			} else {
				// appToken
				dto.token = getAppToken();
			}
			addTask(mLimitedWallpaperTask);
			mLimitedWallpaperTask.executeSafety(dto);
		}
	}

	/**
	 * 期間限定ボタン生成
	 * 
	 * @param response
	 */
	final void setLimitedWallPaperMenu(View root, ApiResposeLimitedWallPaperListDto response) {
		// Draws nothing unless both the response and the stored list hold at least one group.
		if (response.wallpaperGroupDtoList.size() == 0 || mLimitedWallpaperDto == null || mLimitedWallpaperDto.wallpaperGroupDtoList == null || mLimitedWallpaperDto.wallpaperGroupDtoList.size() < 1) {
			return;
		}
		View base = root.findViewById(R.id.sns_more_menu_limited_base_layout);
		// i counts groups: 0 uses the fixed cell in root, and from 1 on groups fill inflated rows
		// of three cells.
		int i = 0;
		View temp = null;
		for (ApiResposeLimitedWallPaperDto wallpaperDto : response.wallpaperGroupDtoList) {
			ImageLoader loader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.habit_header_default_tile).cacheInMemory(true).cacheOnDisk(true).build();

			// 画像ローダーの初期化
			loader.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(mContext));

			// Viewを定義
			ImageView iv = null;
			TextView tv = null;

			switch (i) {
			case 0:
				iv = (ImageView) root.findViewById(R.id.sns_more_menu_cell_wallpaper_one);
				tv = (TextView) root.findViewById(R.id.sns_more_menu_cell_wallpaper_one_text_view);
				break;
			default:
				// 3件ごとに行を追加
				if (i % 3 == 1) {
					temp = ((LayoutInflater) getActivityNotNull().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sns_more_menu_wallpaper_three_layout, null);
					((LinearLayout) root.findViewById(R.id.sns_more_menu_limited_layout)).addView(temp);
				}
				if (temp != null) {

					// Within AsyncTaskCallback row, i % 3 picks the cell: 2 gives the "four" cell, 0 the "six"
					// cell and 1 the "five" cell.
					switch (i % 3) {
					case 0:
						iv = (ImageView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_six);
						tv = (TextView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_six_text_view);
						break;
					case 1:
						iv = (ImageView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_five);
						tv = (TextView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_five_text_view);
						break;
					case 2:
						iv = (ImageView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_four);
						tv = (TextView) temp.findViewById(R.id.sns_more_menu_cell_wallpaper_one_four_text_view);
						break;
					}
				}
				break;
			}
			// ImageViewにタグ付け
			iv.setTag(R.id.wallpared_group_list_data_dto, wallpaperDto);
			iv.setTag(R.id.wallpared_group_position, i);
			iv.setTag(R.id.wallpaper_count_text_view, tv);
			iv.setOnClickListener(this);

			tv.setText(wallpaperDto.wgDisplayName);

			// Images are cached in memory and on disk and show a default tile while loading.
			loader.displayImage(wallpaperDto.wgIconUrl, iv, options, new fp(this, base));
			i++;
		}
	}

	/**
	 * バッチを表示する
	 */
	final void setLimitedWallpaperBadge() {

		// The count comes from the first group's wallpaper list only; no list gives 0 and hides
		// the badge.
		if (mLimitedWallpaperBadgeTextView != null) {

			int count = 0;
			if (mLimitedWallpaperDto != null && mLimitedWallpaperDto.wallpaperGroupDtoList != null && mLimitedWallpaperDto.wallpaperGroupDtoList.size() >= 1) {
				count = getLimitedWallPaperBudge(mLimitedWallpaperDto.wallpaperGroupDtoList.get(0).wallpaperDataDto);
			}

			if (count == 0) {
				mLimitedWallpaperBadgeTextView.setVisibility(View.GONE);
			} else {
				mLimitedWallpaperBadgeTextView.setVisibility(View.VISIBLE);
				mLimitedWallpaperBadgeTextView.setText(String.valueOf(count));
			}

		}
	}

	/**
	 * メールアドレス変更メニューの表示
	 */
	final void setMailAddressMenu(View rootView) {
		// Shows and wires the mail-address cell, whose id onClickExec handles.
		View mailAddressCell = rootView.findViewById(R.id.sns_more_menu_cell_mail_address);
		mailAddressCell.setOnClickListener(this);
		mailAddressCell.setVisibility(View.VISIBLE);
		((TextView) rootView.findViewById(2131362354)).setText(2131492876);
	}

	/**
	 * プロフィールセルの設定
	 */
	final void setProfileCell(View rootView) {

		// 変数の定義
		UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
		RoundWebImageView profileImageView = (RoundWebImageView) rootView.findViewById(R.id.sns_more_menu_cell_profile_img);
		TextView nameTextView = (TextView) rootView.findViewById(R.id.sns_more_menu_cell_profile_name_text);

		// ログインしていない時の処理
		if (!userInfoManager.isRegistSns()) {
			// Logged out: default member image and the app-name text.
			profileImageView.getImageView().setImageResource(R.drawable.member_default);
			// カメランへようこそ
			nameTextView.setText(getString(R.string.sns_name_appname));
		} else {
			try {
				// ログインしていて、アイコンにパスがあれば
				String path = userInfoManager.getAccountIconPath();
				// A local icon path takes precedence over the URL; the decoded bitmap is kept in
				// mIcon so removeCacheAll can recycle it.
				if (path != null) {
					mIcon = BitmapUtilCameran.decodeFile(path);

					profileImageView.getImageView().setImageBitmap(mIcon);

					// キャッシュ用Listに追加
					mImageViewList.add(profileImageView.getImageView());

				}
				// アイコンURLが存在していれば取得を行う
				else {
					String url = userInfoManager.getAccountIconURL();
					if (url != null) {
						// The handler is bound to the calling thread and handed to the fetch
						// callback together with the root view.
						Handler mHandler = new Handler();
						profileImageView.setVisibility(View.INVISIBLE);

						// 画像取得
						SnsAccountUtil.saveIconImage(getActivity(), url, 1, new fn(this, mHandler, rootView, userInfoManager));
						// Returning from inside try still runs the finally block, so the name text
						// is set on this path too.
						return;
					}
				}
			} catch (Exception e) {
				// Any failure while loading the icon falls back to the generic icon image.
				Logger.logException(e);
				profileImageView.getImageView().setImageResource(R.drawable.common_icon);
			} finally {

				// ユーザー名設定
				nameTextView.setText(getString(R.string.user_name_guest));
			}
		}
	}

	/**
	 * お知らせ数の変更
	 * 
	 * @param count
	 */
	private void setNewsBadge(int count) {
		// Zero hides the badge; any other count is shown as text.
		if (mNewsBadgeTextView != null) {
			if (count == 0) {
				mNewsBadgeTextView.setVisibility(View.GONE);
			} else {
				mNewsBadgeTextView.setVisibility(View.VISIBLE);
				mNewsBadgeTextView.setText(String.valueOf(count));
			}
		}
	}

	/**
	 * 壁紙数の変更
	 * 
	 * @param count
	 */
	private void setWallpaperBadge(int count) {
		if (mWallpapaerBadgeTextView != null) {
			if (count == 0) {
				mWallpapaerBadgeTextView.setVisibility(View.GONE);
			} else {
				mWallpapaerBadgeTextView.setVisibility(View.VISIBLE);
				mWallpapaerBadgeTextView.setText(String.valueOf(count));
			}
		}
	}

	/**
	 * 新規会員登録ポップアップ表示
	 * 
	 * @param button_id
	 * @param last_page_id
	 */
	private void showSignupPopupWindow(String button_id, String last_page_id) {
		((SnsHomeActivity) getActivityNotNull().getParent()).showSignupPopup(button_id, last_page_id, new fm(this));

	}

	/**
	 * メールアドレス入力状態取得タスク
	 * 
	 * @throws calvizo.core.exception.CoreException
	 */
	private void startGetMailAddressStatusTask() throws calvizo.core.exception.CoreException {
		// No second request starts while mGetStatusTask is held; the progress dialog shows before
		// the task runs.
		if (mGetStatusTask == null) {
			showProgress();
			// タスク生成
			mGetStatusTask = new ApiRequestSnsGetMailAddressStatusTask(getActivityNotNull(), mGetStatusCallback);
			ApiRequestSnsMailAddressStatusDto dto = new ApiRequestSnsMailAddressStatusDto();
			// トークン
			dto.token = getAppToken();
			// IDSトークン
			dto.idsToken = CommonTokenInfoManager.getInstance(getActivityNotNull()).getEncodedIdsToken();
			// タスク登録
			addTask(mGetStatusTask);
			// 実行
			mGetStatusTask.executeSafety(dto);
		}

	}

	/**
	 * 画面遷移
	 * 
	 * @param toFragment
	 * @param bundle
	 * @param type
	 */
	private void startFragment(Fragment toFragment, Bundle bundle, int type) {
		// A null bundle leaves any arguments already set on the fragment untouched.
		if (bundle != null) {
			toFragment.setArguments(bundle);
		}
		nextFragment(toFragment, type);
	}
}
