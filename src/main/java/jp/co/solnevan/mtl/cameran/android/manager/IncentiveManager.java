/*
 * Keeps incentive rewards: for each incentive id it stores an auth flag and a JSON copy of the
 * downloaded filter/wallpaper info in the private preferences file "pref_incentive", under keys
 * built as prefix plus id. Network work runs as async tasks and callbacks that are given this
 * manager, so the token, incentive id and listener fields set before a request are what those
 * callbacks can read. requestIncentiveInfo cancels the add and get tasks before starting, while
 * the repair task is limited to one at a time by its own null check. The class also maps event ids
 * to dialog text and to client-side flags in UserInfoManager.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestInsentiveInfoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLFilterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIncentiveFilterDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

/**
 * フィルタインセンティブ供与マネージャークラス<BR>
 * SNS等の連携をした際に、フィルタの購入ができる様になるインセンティブサービスを実装しています
 *
 */
public class IncentiveManager {

	/**
	 * Log tag used by cancelAllTask and requestHasIncentiveAuth.
	 */
	static final String TAG = IncentiveManager.class.getSimpleName();

	/**設定XMLファイル名*/
	private static final String PREFS_NAME = "pref_incentive";

	/** インセンティブfilterのprefix **/
	private static final String KEY_INCENTIVE_INFO_PREFIX = "incentive_info";
	/** インセンティブfilterの認証tokenのprefix **/
	private static final String KEY_INCENTIVE_AUTH_PREFIX = "incentive_auth";

	/**
	 * インセンティブフラグ ON の取得イベント種別<br>
	 * 現状は以下
	 */
	public static class Value {

		public static final int DL_TYPE_NEED = 1;
		public static final int DL_TYPE_NEED_NO = 0;

		public static final int KIND_TYPE_NORMAL = 0;
		public static final int KIND_TYPE_ORIGINAL = 1;
		public static final int KIND_TYPE_ITEM = 2;

		public static final int TYPE_FILTER = 0;
		public static final int TYPE_WALLPAPER = 1;

		public static final int NEW_POS_TYPE_LEFT = 1;
		public static final int NEW_POS_TYPE_RIGHT = 2;
		public static final int NEW_POS_TYPE_LEFT_OF_ORIGINAL = 3;
		public static final int NEW_POS_TYPE_RIGHT_OF_ORIGINAL = 4;

		/**
		 * The ON/OFF values here are 0 and 1, the reverse of DL_TYPE_NEED (1) and DL_TYPE_NEED_NO
		 * (0).
		 */
		public static final int NEW_FLAG_ON = 0;
		public static final int NEW_FLAG_OFF = 1;

		// 「かめらんへようこそ!」 アカウントを作成する
		public static final int ID_CREATE_ACCOUNT = 3;
		// はじめてカメランでLikeする
		public static final int ID_FIRST_LIKE = 1;
		// はじめてカメランに投稿する
		public static final int ID_FIRST_TOUKOU = 2;
		// Facebookを連携する
		public static final int ID_USE_FACEBOOK = 4;
		// Twitterを連携する
		public static final int ID_USE_TWITTER = 5;
		// 電話帳コーディネートする
		public static final int ID_USE_CONTACT = 6;
		// 友達を招待する
		public static final int ID_FIRST_INVITE_FRIEND = 7;
		// 誰かを初めてFollowする
		public static final int ID_FIRST_FOLLOW = 8;
		// 最初にコメントする
		public static final int ID_FIRST_COMMENT = 9;
	}

	/**
	 * May be null: repairIncentiveInfoAsync and setIncentiveFlagStateOn check for it, but getPrefs
	 * and the task constructors use it directly.
	 */
	final Context context;

	public static interface OnIncentiveGetListener {
		/** 新規にフィルタ/壁紙情報をダウンロード完了した **/
		void onIncentiveGetSuccess(ApiResponseFilterDLDto response);

		/** 既に同じ項目のフィルタ/壁紙情報をダウンロードしている **/
		void onIncentiveHaveAlready();

		/** フィルタ/壁紙のダウンロードに失敗した **/
		void onIncentiveGetFailed();
	}

	public static interface OnLoginIncentiveListener {

		/** インセンティブ情報の修復に成功した **/
		void onLoginIncentiveSuccess();

		/** インセンティブ情報の修復に失敗した **/
		void onLoginIncentiveFailed();
	}

	public IncentiveManager(Context context) {
		this.context = context;
	}

	///////////////////////////////////////////////////////////////////////////
	// Prefernce

	final SharedPreferences getPrefs() {
		// Going through the application context means every manager instance reads and writes the
		// same file; mode 0 is MODE_PRIVATE.
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
	}

	///////////////////////////////////////////////////////////////////////////
	// フィルタ取得(認証あり)

	private ApiRequestCommonTask<ApiRequestInsentiveInfoDto, ApiResponseDto> addTask;
	/**
	 * Shared by requestIncentiveInfo and requestHasIncentiveAuth, so a second request replaces the
	 * reference, and cancelAllTask then reaches only the latest task.
	 */
	private GetIncentiveTask getTask;

	/**
	 * While this is non-null, repairIncentiveInfoAsync starts nothing, so it must be reset to null
	 * before another repair can run.
	 */
	ApiRequestCommonTask<ApiRequestDto, ApiResponseIncentiveFilterDto> mRepairIncentiveTask;

	/**
	 * Each request overwrites this, so the most recent listener passed in is the one held when a
	 * response is handled.
	 */
	OnIncentiveGetListener getInfoListener;
	OnLoginIncentiveListener getLoginInfoListener;

	/**
	 * オリジナルフィルタ/壁紙情報をダウンロードする
	 *
	 * @param token
	 *            ユーザーtoken
	 * @param filterId
	 *            引換filterId
	 */
	final void requestIncentiveInfo(String token, int filterId, OnIncentiveGetListener getInfoListener) {
		// Stops any pending add or get task first, so at most one of these two is left in flight;
		// the repair task is not touched.
		cancelAllTask();

		// Kept on the manager because the task and its callback receive this instance, not these
		// arguments.
		this.token = token;
		this.incentiveId = filterId;
		this.getInfoListener = getInfoListener;
		getTask = new GetIncentiveTask(this, context, requestInsentiveInfoCallback);
		getTask.request(token, filterId);
	}

	String token;
	int incentiveId;
	/**
	 * Built once per manager with a reference back to it, so it sees the token and incentiveId of
	 * the latest request.
	 */
	AuthListener getAuthListener = new AuthListenerImpl(this);

	/**
	 * オリジナルフィルタ/壁紙情報を認証付きでダウンロードする
	 *
	 * @param token
	 *            ユーザーtoken
	 * @param filterId
	 *            引換filterId
	 */
	private void requestIncentiveAuth(String token, int filterId, OnIncentiveGetListener getInfoListener) {

		// The request body carries the user token and the id to redeem.
		ApiRequestInsentiveInfoDto dto = new ApiRequestInsentiveInfoDto();
		dto.token = token;
		dto.incentiveIdentifier = filterId;
		this.token = token;
		this.incentiveId = filterId;
		this.getInfoListener = getInfoListener;

		// No cancelAllTask here, so an earlier addTask still running is only dropped from the
		// field, not cancelled.
		addTask = new AddIncentiveTask(this, context, requestInsentiveCallback);
		addTask.executeSafety(dto);
	}

	/**
	 * The public entry point always takes the authenticated path; the info-only download is
	 * reachable only from within the package.
	 */
	public void requestIncentive(String token, int filterId, OnIncentiveGetListener listener) {
		requestIncentiveAuth(token, filterId, listener);
	}

	/**
	 * Safe to call repeatedly: fields are nulled after cancel(true), so a second call finds
	 * nothing to cancel.
	 */
	public void cancelAllTask() {
		Logger.debug(TAG, "cancelAllTask");
		if (addTask != null) {
			addTask.cancel(true);
			addTask = null;
		}
		if (getTask != null) {
			getTask.cancel(true);
			getTask = null;
		}
	}

	/** 通信後キック処理(認証後) */
	private AsyncTaskCallback<ApiResponseDto> requestInsentiveCallback = new IncentiveCallback(this);
	/** 通信後キック処理(認証後) */
	private AsyncTaskCallback<ApiResponseFilterDLDto> requestInsentiveInfoCallback = new IncentiveInfoCallback(this);

	@SuppressWarnings("unused")
	private boolean removeIncentiveFile(int filterId) {
		// Stays true unless an exception is thrown; a directory that fails to delete is only
		// logged.
		boolean result = true;
		try {
			// Only ids that pass hasIncentiveInfo, meaning auth flag, JSON and complete first
			// filter, have files removed.
			if (hasIncentiveInfo(filterId)) {
				ApiResponseFilterDLDto info = getIncentiveInfo(filterId);
				for (ApiResponseFilterDLFilterDto filter : info.filters) {
					// Each filter's directory sits under the app folder, e.g. directory "abc"
					// gives APP_NAME + "/abc".
					String path = CameranApp.APP_NAME + "/" + filter.directory;
					// ファイル削除
					if (StorageUtil.rmdir(path)) {
						Logger.debug(TAG, "removed directory=%s", path);
					} else {
						Logger.warn(TAG, "failed remove directory=%s", path);
					}
				}
			}
		} catch (Exception e) {
			result = false;
			Logger.logException(e);
		}
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	// フィルタ/壁紙情報の保存

	/**
	 * フィルタ/壁紙認証フラグ設定する
	 * 
	 * @param filterId
	 *            フィルタID
	 */
	public void setIncentiveAuthReward(int filterId) {
		// Key example: filterId 4 gives "incentive_auth4"; commit writes synchronously.
		getPrefs().edit()
				.putBoolean(KEY_INCENTIVE_AUTH_PREFIX + filterId, true).commit();
	}

	/**
	 * フィルタ/壁紙認証結果を取得する
	 * 
	 * @param filterId
	 *            フィルタID
	 * @return 認証済み時：true、未認証時：false
	 */
	public boolean hasIncentiveAuth(int filterId) {
		// False if the flag was never set or clearPref ran since.
		boolean result = getPrefs().getBoolean(KEY_INCENTIVE_AUTH_PREFIX + filterId, false);
		return result;
	}

	/**
	 * フィルタ/壁紙情報を設定する
	 * 
	 * @param filterId
	 *            フィルタID
	 * @param apiResponseFilterDLDto
	 *            フィルタ情報
	 */
	public void setIncentiveInfo(int filterId, ApiResponseFilterDLDto apiResponseFilterDLDto) {
		// Stores the response as given: no carry-over of saved order and no URL encryption, unlike
		// the three-argument overload.
		calvizo.lib.json.parser.JsonParser serializer = new calvizo.lib.json.parser.JsonParser();
		String json = serializer.toJson(apiResponseFilterDLDto, ApiResponseFilterDLDto.class);
		getPrefs().edit()
				.putString(KEY_INCENTIVE_INFO_PREFIX + filterId, json).commit();
	}

	/**
	 *
	 * @param filterId
	 * @param apiResponseFilterDLDto
	 * @param ignoreSort
	 *            trueの場合は保存済みの表示順を引き継がない
	 */
	public void setIncentiveInfo(int filterId, ApiResponseFilterDLDto apiResponseFilterDLDto, boolean ignoreSort) {
		// With ignoreSort false, saved sort order and visibility are copied onto the new response
		// before it replaces the stored one.
		if (ignoreSort == false) { // falseの場合は保存済みの表示順を新しい情報に引き継ぐ
			// Must be read before the write below, which overwrites the same key.
			ApiResponseFilterDLDto lastFilterInfo = getIncentiveInfo(filterId);
			if (lastFilterInfo != null && lastFilterInfo.filters != null && !lastFilterInfo.filters.isEmpty()) {
				// Each stored filter becomes a FilterSortDto of keyStr, sortKey and show, which
				// the new response matches and applies.
				ArrayList<FilterSortDto> updateInfo = new ArrayList<FilterSortDto>();
				for (ApiResponseFilterDLFilterDto info : lastFilterInfo.filters) {
					FilterSortDto sDto = new FilterSortDto();
					sDto.keyStr = info.keyStr;
					sDto.sortNo = info.sortKey;
					sDto.switchOn = info.show;
					updateInfo.add(sDto);
				}
				// 保存済みのフィルタ表示順を反映する
				apiResponseFilterDLDto.updateFilterInfo(updateInfo);
			}
		}
		// URLを暗号化する
		apiResponseFilterDLDto.updateFilterInfoUrlEncrypt(context);

		// Same key as the two-argument overload, so whichever writes last wins.
		calvizo.lib.json.parser.JsonParser serializer = new calvizo.lib.json.parser.JsonParser();
		String json = serializer.toJson(apiResponseFilterDLDto, ApiResponseFilterDLDto.class);
		getPrefs().edit()
				.putString(KEY_INCENTIVE_INFO_PREFIX + filterId, json).commit();
	}

	/**
	 * SimpleDtoのsetで変更をかける
	 *
	 * @param simpleDto
	 */
	public void updateFilterInfo(FilterSortDto simpleDto) {
		// If nothing is stored for this id, getIncentiveInfo can return null and the next call
		// throws AsyncTaskCallback NullPointerException.
		ApiResponseFilterDLDto in = getIncentiveInfo(simpleDto.incentiveId);
		// SimpleFilterInfo更新
		in.updateFilterInfo(simpleDto);
		// 保存
		setIncentiveInfo(simpleDto.incentiveId, in, true);
	}

	/**
	 * フィルタ/壁紙情報を表示状態を一括変更する
	 * 
	 * @param filterId
	 * @param switchOn
	 *            一括設定する状態 true：ON false：OFF
	 */
	final void setVisibleFilterInfo(int filterId, boolean switchOn) {
		// インセンティブ取得済みか確認
		ApiResponseFilterDLDto in = getIncentiveInfo(filterId);
		// Does nothing when no info is stored or it has no filters.
		if (in != null && in.filters != null && !in.filters.isEmpty()) {
			for (ApiResponseFilterDLFilterDto i : in.filters) {
				// Visibility is stored as an int: 1 for on, 0 for off.
				i.show = switchOn ? 1 : 0;
			}
			// Uses the two-argument overload, so the edited list is saved without a sort merge or
			// URL encryption pass.
			setIncentiveInfo(filterId, in);
		}
	}

	// インセンティブ獲得条件を促す
	public static void showDialog(Fragment fragment, int eventType) {
		// Stays null for an id with no case below.
		String text = null;
		switch (eventType) {
		case Value.ID_FIRST_LIKE:
			// 「はじめてカメランでLikeする」
			text = fragment.getString(2131493681);
			break;
		case Value.ID_FIRST_TOUKOU:
			// 「はじめてカメランに投稿する」
			text = fragment.getString(2131493682);
			break;
		case Value.ID_CREATE_ACCOUNT:
			// 「かめらんへようこそ!」はアカウントを作成する
			text = fragment.getString(2131493677);
			break;
		case Value.ID_USE_FACEBOOK:
			// 「Facebookを連携する」
			text = fragment.getString(2131493684);
			break;
		case Value.ID_USE_TWITTER:
			// 「Twitterを連携する」
			text = fragment.getString(2131493685);
			break;
		case Value.ID_USE_CONTACT:
			// 「電話帳コーディネートする」
			text = fragment.getString(2131493683);
			break;
		case Value.ID_FIRST_INVITE_FRIEND:
			// 「友達を招待する」
			text = fragment.getString(2131493680);
			break;
		case Value.ID_FIRST_FOLLOW:
			// 誰かを初めてFollowする
			text = fragment.getString(2131493679);
			break;
		case Value.ID_FIRST_COMMENT:
			// 最初にコメントする
			text = fragment.getString(2131493678);
			break;
		default:
			break;
		}

		// Shown through the given fragment's FragmentManager whatever text was chosen.
		SnsAlertDialogFragment.showOK(fragment.getFragmentManager(), text);
	}

	/**
	 * フィルタ/壁紙情報を登録済みか否か判断。判断する際、filtersには必ず1つ以上データを持ってなければならない
	 * 
	 * @param filterId
	 *            フィルタID
	 * @return 登録済み：true、未登録：false
	 */
	public boolean hasIncentiveInfo(int filterId) {
		SharedPreferences prefs = getPrefs();
		// Both the auth flag and non-empty JSON are required; an id with auth set but no
		// downloaded info returns false without parsing.
		if (prefs.getBoolean(KEY_INCENTIVE_AUTH_PREFIX + filterId, false)
				&& StringUtil.isNotEmpty(prefs
						.getString(KEY_INCENTIVE_INFO_PREFIX + filterId, null))) {
			ApiResponseFilterDLDto info = getIncentiveInfo(filterId);
			if (info != null && info.filters != null) {
				int size = info.filters.size();
				if (size > 0) {
					// Only the first filter's hasAllData decides the result; later entries are not
					// checked.
					return info.filters.get(0).hasAllData();
				}
			}
		}
		return false;
	}

	/**
	 * フィルタ/壁紙情報を取得する
	 * 
	 * @param filterId
	 *            フィルタID
	 * @return フィルタ/壁紙情報 未登録時：null
	 */
	public ApiResponseFilterDLDto getIncentiveInfo(int filterId) {
		// Null when the key is absent, which is then handed to the parser.
		String json = getPrefs().getString(KEY_INCENTIVE_INFO_PREFIX + filterId, null);
		calvizo.lib.json.parser.JsonParser serializer = new calvizo.lib.json.parser.JsonParser();
		return serializer.fromJson(json, ApiResponseFilterDLDto.class);
	}

	/**
	 * インセンティブ情報をAPI経由で非同期に修復する
	 */
	public void repairIncentiveInfoAsync(String token) {
		// Only one repair task runs at AsyncTaskCallback time; a call made while one is pending is ignored,
		// including its token.
		if (mRepairIncentiveTask == null && context != null ) {
			// API経由で壁紙情報確認
			ApiRequestDto dto = new ApiRequestDto();
			// Only the token is sent; the repair is not tied to an incentive id.
			dto.token = token;
			mRepairIncentiveTask = new RepairIncentiveTask(this, context, mRepairIncentiveTaskCallback);
			// On SDK 13 and later the executor variant is used; earlier versions fall back to
			// plain execute.
			if (Build.VERSION.SDK_INT >= 13) {
				mRepairIncentiveTask.executeOnExecutorSafety(dto);
			} else {
				mRepairIncentiveTask.execute(dto);
			}
		}
	}

	public void repairIncentiveInfoAsync(String token, OnLoginIncentiveListener getLoginInfoListener) {
		// The listener is stored even when a repair is already pending and this call starts
		// nothing, so the pending repair's outcome is then tied to the newer listener.
		this.getLoginInfoListener = getLoginInfoListener;
		repairIncentiveInfoAsync(token);
	}

	/** 通信後キック処理(認証後) */
	private AsyncTaskCallback<ApiResponseIncentiveFilterDto> mRepairIncentiveTaskCallback = new RepairIncentiveCallback(this);

	/**
	 * インセンティブ情報が未登録の場合、認証状態をAPIで確認する
	 * */
	public void requestHasIncentiveInfo(String token, int filterId) {
		// Contacts the server only when no complete local copy exists for the id.
		if (!hasIncentiveInfo(filterId)) {
			requestHasIncentiveAuth(token, filterId);
		}
	}

	/** 通信後キック処理(認証後) */
	private AsyncTaskCallback<ApiResponseFilterDLDto> requestHasInsentiveAuthCheckCallback = new HasAuthCheckCallback(this);

	private void requestHasIncentiveAuth(String token, int filterId2) {
		// Uses its own auth-check callback rather than the one requestIncentiveInfo uses, and
		// replaces getTask without cancelling the previous one.
		getTask = new GetIncentiveTask(this, context, requestHasInsentiveAuthCheckCallback);
		getTask.request(token, filterId2);
		Logger.debug(TAG, "requestHasIncentiveAuth incentiveId=%d", filterId2);
	}

	///////////////////////////////////////////////////////////////////////////
	// クライアント側フラグ管理

	/**
	 * インセンティブフラグのクライアント側処理（状態をONにることで購入制御外す）
	 * @param eventType
	 */
	public void setIncentiveFlagStateOn(int eventType) {
		// With no context, no flag is set.
		if (context != null) {
			UserInfoManager manager = UserInfoManager.getInstance(context);
			switch (eventType) {
			case Value.ID_FIRST_LIKE:
				manager.setFirstLike();
				break;
			case Value.ID_FIRST_TOUKOU:
				manager.setFirstPostCameran();
				break;
			// Account creation sets no client-side flag here.
			case Value.ID_CREATE_ACCOUNT:
				break;
			case Value.ID_USE_FACEBOOK:
				manager.setFirstFacebookCoordination(true);
				break;
			case Value.ID_USE_TWITTER:
				manager.setFirstTwitterCoordination(true);
				break;
			case Value.ID_USE_CONTACT:
				manager.setFirstContactCoordination(true);
				break;
			case Value.ID_FIRST_INVITE_FRIEND:
				manager.setFirstInviteFriend(true);
				break;
			case Value.ID_FIRST_FOLLOW:
				manager.setFirstFollow();
				break;
			case Value.ID_FIRST_COMMENT:
				manager.setFirstComment();
				break;
			default:
				// Any id without a case, e.g. 10, is passed unchanged to
				// UserInfoManager.setIncentiveAuth.
				manager.setIncentiveAuth(eventType);
				break;
			}
		}
	}

	public void clearIncentiveInfo() {
		SharedPreferences prefs = getPrefs();
		// ID:3の認証フラグはクリア後も残す
		final String SHARED_DEBUG_INCENTIVE_KEY = "incentive_auth3";
		// The key is KEY_INCENTIVE_AUTH_PREFIX plus ID_CREATE_ACCOUNT (3); only that auth flag
		// survives the clear, while its stored info JSON is removed.
		if (prefs.getBoolean(SHARED_DEBUG_INCENTIVE_KEY, false) == true) {
			// Wiping first and then rewriting the single flag leaves the file holding just that
			// one key.
			clearPref();
			// 再作成する
			getPrefs().edit().putBoolean(SHARED_DEBUG_INCENTIVE_KEY, true)
					.commit();
		} else {
			clearPref();
		}
	}

	public void clearPref() {
		// Removes every auth flag and every info JSON in the file in one synchronous commit.
		getPrefs().edit().clear().commit();
	}

}
