/*
 * Shows a list of limited wallpapers three to a row, taking its data from the KEY_WALLPAPER_DATA
 * argument and replacing it with the response of ApiRequestLimitedWallpaperTask when
 * reloadLimitedWallpaper is run. onCreateExec must fill mLimitedWallpaperData before
 * onCreateViewExec, which builds the adapter and fills it through loadLimitedWallpaper. That
 * method keeps only items whose date window contains the current time, packs them into rows, pads
 * the last row with empty items and records the shown identifiers with UserInfoManager. Taps
 * either go back or, for signed-up users, show a warning dialog for items not yet obtained or open
 * the detail fragment for obtained ones.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.MyPageFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLimitWallpaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLimitedWallpaperItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperListDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsLimitedWallpaperListAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestLimitedWallpaperTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 *  着せ替え一覧画面
 */
@SuppressLint("InflateParams")
public class SnsLimitedWallpaperFragment extends CommonFragment implements SnsAlertDialogFragment.OnDialogClickListener {

	// ログ用タグ
	static final String TAG = SnsLimitedWallpaperFragment.class.getSimpleName();

	/** 画面表示データTag：リミカメワールドInfo:リミカメ着せ替えデータ*/
	public static final String KEY_WALLPAPER_DATA = "key_wallpaper_data";

	/** 未入手着せ替え警告用 */
	public static final int LIMITED_WALLPAPER_UNCOMPLETED_DIALOG_TAG = 1;

	/** 1リストあたりに格納するデータ数 */
	private static final int ROW_COLUMNS = 3;

	/** 着せ替えリストデータ */
	ApiResposeLimitedWallPaperDto mLimitedWallpaperData;

	/** 着せ替えリストViewアダプタ */
	private SnsLimitedWallpaperListAdapter mAdapter;

	/** 着せ替えリストタスク */
	ApiRequestLimitedWallpaperTask mLimitedWallpaperTask;

	/** リスト */
	private ListView mListView;

	/**
	 * リミカメ着せ替えアダプタに渡すデータの単位
	 */
	public static class ApiResponseLimitedWallpaperItemDtoRow {
		/** リミカメ着せ替え表示用 */
		public ApiResponseLimitedWallpaperItemDto[] wallPapers;
		/**
		 * Each row made by addRowItem points back to this fragment.
		 */
		final SnsLimitedWallpaperFragment fragment;

		public ApiResponseLimitedWallpaperItemDtoRow(final SnsLimitedWallpaperFragment fragment) {
			this.fragment = fragment;
		}
	}

	View mPendingOnClickView = null;

	@Override
	protected void onCreateExec(final Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateExec");

		// Without arguments the data stays null, so the view gets no title and the list stays
		// empty.
		final Bundle args = getArguments();
		if(args != null){
			mLimitedWallpaperData = args.getParcelable(KEY_WALLPAPER_DATA);
		}
	}

	@Override
	protected View onCreateViewExec(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// リスト、サブタイトル
		final View v = inflater.inflate(R.layout.layout_limited_wallpaper_list, null);
		// This view is added above the rows as a header, so the description scrolls with the list.
		final View footer = inflater.inflate(R.layout.layout_limited_wallpaper_footer, null);
		if (mLimitedWallpaperData != null) {
			((TextView)footer.findViewById(R.id.txtTitle)).setText(mLimitedWallpaperData.wgDescription);
		}

		// 戻るボタン
		v.findViewById(R.id.imgBack).setOnClickListener(this);

		mListView = (ListView) v.findViewById(R.id.listWallpaper);
		// mAdapter is first set here; loadLimitedWallpaper, onResume and onPause use it without a
		// null check, so they depend on this having run.
		mAdapter = new SnsLimitedWallpaperListAdapter(getActivity(), R.layout.layout_limited_wallpaper_list_row, this);

		// On older Android versions ListView only accepts header views before setAdapter, so this
		// order must be kept.
		mListView.addHeaderView(footer);
		mListView.setAdapter(mAdapter);

		if (mLimitedWallpaperData != null) {
			// タイトル表示
			((TextView) v.findViewById(R.id.txtTitleWallpaper)).setText(mLimitedWallpaperData.wgDisplayTitle);
			loadLimitedWallpaper();
		}

		return v;
	}

	/**
	 * リミカメ着せ替えタスク
	 */
	private AsyncTaskCallback<ApiResposeLimitedWallPaperListDto> mLimitedWallpaperListener = new AsyncTaskCallback<ApiResposeLimitedWallPaperListDto>() {

		@Override
		public void onSuccess(final ApiResposeLimitedWallPaperListDto result) {
			// Clearing the reference lets reloadLimitedWallpaper start a new request, since it
			// returns early while a task is held.
			mLimitedWallpaperTask = null;
			// Fresh data from the response replaces what arguments or an earlier response gave;
			// the held data stays only when the response has none.
			if (result.info != null) {
				mLimitedWallpaperData = result.info;
			}
			// リミカメ着せ替えデータ
			loadLimitedWallpaper();
		}

		@Override
		public void onFailure(final int statusCode, final CoreException error) {
			mLimitedWallpaperTask = null;
			// On failure the held data and the shown rows stay as they were.
			Logger.info(TAG, "ApiRequestPhotoListTask::onFail::error=" + error.toString());
		}
	};

	/**
	 * 着せ替え情報を読み込む
	 */
	final void loadLimitedWallpaper() {
		if (mLimitedWallpaperData != null) {
			Logger.debug(TAG, "loadLimitedWallpaper");
			mAdapter.clear();
			final StringBuilder sbWallpapers = new StringBuilder();
			final ArrayList<ApiResponseLimitedWallpaperItemDto> rowList = new ArrayList<ApiResponseLimitedWallpaperItemDto>();

			for (final ApiResponseLimitedWallpaperItemDto data : mLimitedWallpaperData.wallpaperDataDto) {

				// 公開期間内かどうかの判断
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				long limitStartDate;
				long limitEndDate;
				try {
					limitStartDate = sdf.parse(data.wlimitDateFrom).getTime();
					limitEndDate = sdf.parse(data.wlimitDateTo).getTime();
					final long now = System.currentTimeMillis();
					if (now < limitStartDate || now > limitEndDate) {
						continue;
					}
				} catch(final ParseException e){
					Logger.logException(e);
					continue;
				}

				rowList.add(data);
				// Identifiers are joined with a trailing slash, e.g. items a and b give "a/b/".
				sbWallpapers.append(data.widentifier).append("/");

				/** 設定Listに追加 */
				if (rowList.size() >= ROW_COLUMNS) {
					// addRowItem copies the list into an array, so clearing it here does not touch
					// the row just added.
					addRowItem(rowList);
					rowList.clear();
				}
			}

			// 余った場合は空データで埋めてリストを作成
			if (rowList.size() > 0) {
				// With 7 shown items, two full rows are added in the loop; the one left over is
				// padded with two empty items into a third row.
				for (int i = rowList.size(); i < ROW_COLUMNS; i++) {
					rowList.add(new ApiResponseLimitedWallpaperItemDto());
				}
				addRowItem(rowList);
			}
			mAdapter.notifyDataSetChanged();

			try {
				// Only items that passed the date check are recorded; when none did, the empty
				// string is stored.
				UserInfoManager.getInstance(getActivityNotNull()).setOpenedLimitedWallpaper(sbWallpapers.toString());
			} catch (final CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * 着せ替えリストに追加する
	 * @param list 着せ替えデータ
	 */
	private void addRowItem(final ArrayList<ApiResponseLimitedWallpaperItemDto> list) {
		final ApiResponseLimitedWallpaperItemDtoRow row = new ApiResponseLimitedWallpaperItemDtoRow(this);
		row.wallPapers = list.toArray(new ApiResponseLimitedWallpaperItemDto[0]);
		mAdapter.add(row);
	}

	/**
	 * Starts one request at a time; onSuccess reloads the list from the response.
	 */
	final void reloadLimitedWallpaper() {
		if(mLimitedWallpaperTask != null){
			return;
		}
		try {
			Logger.debug(TAG, "reloadLimitedWallpaper");
			final Context context = getActivityNotNull().getApplicationContext();

			// 着せ替えデータ取得タスク実行
			final ApiRequestLimitWallpaperDto params = new ApiRequestLimitWallpaperDto();

			mLimitedWallpaperTask = new ApiRequestLimitedWallpaperTask(context, mLimitedWallpaperListener);
			// Users not signed up send their locale and skip the token check; signed-up users send
			// their app token instead.
			if (!UserInfoManager.isRegistSns(context)) {
				params.locale = Locale.getDefault().toString();
				mLimitedWallpaperTask.setExecTokenCheck(false);
			} else {
				params.token = getAppToken();
			}
			// The task is registered with the fragment before it runs.
			addTask(mLimitedWallpaperTask);
			mLimitedWallpaperTask.executeSafety(params);
		} catch (final CoreException e){
			Logger.logException(e);
		}
	}

    @Override
	protected void onClickExec(final View v) {
		mPendingOnClickView = null;
		switch (v.getId()) {
		case R.id.imgBack:
			prevFragment();
			break;
		case R.id.btnWallpaperDownload:
			// Users not signed up get the sign-up window; its callback runs this method again with
			// the same view, so the tap is handled once sign-up is done.
			if(!UserInfoManager.isRegistSns(this)) {
				final MyPageFragmentActivity activity = (MyPageFragmentActivity) getActivity();
				if (activity != null) {
					activity.setCallReloadAfterRegister(false);
				}
				showSignupWindowIgnoreException("8", "19", new cb() {
					@Override
					protected void exec() {
						onClickExec(v);
					}
				});
				break;
			}
			// タップした着せ替えの情報
			final ApiResponseLimitedWallpaperItemDto data = (ApiResponseLimitedWallpaperItemDto) v.getTag();
			// A complete type of 0 logs the tap with flag "1" and shows a warning dialog instead
			// of opening the item.
			if(data.wcompleteType == 0) {
				// 未入手の場合
				try {
					final LinkedHashMap<l,String> paramMap = new LinkedHashMap<l,String>();
					paramMap.put(l.celeb_paper_get_flg, "1");
					paramMap.put(l.tap_celeb_paper_id, data.widentifier);
					stampAsync(k.OTH_LIMITED_WALLPAPER_TAP_WALLPAPER, paramMap);
					// 警告ダイアログを表示
					final Bundle args = new Bundle();
					args.putString("message", getStringSafety(R.string.sns_dialog_message_recheck_limited_wallpaper));
					args.putInt("dialog_id", LIMITED_WALLPAPER_UNCOMPLETED_DIALOG_TAG);
					args.putInt("mode", 1);
					SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
				} catch (final CoreException e){
					Logger.logException(e);
				}
			} else if (data.wcompleteType == 1) {
				// 詳細画面に遷移
				int wallpaperIndex = 0;
				for (final ApiResponseLimitedWallpaperItemDto item : mLimitedWallpaperData.wallpaperDataDto) {
					if(item.equals(data)){
						final LinkedHashMap<l,String> paramMap = new LinkedHashMap<l,String>();
						paramMap.put(l.celeb_paper_get_flg, "2");
						paramMap.put(l.tap_celeb_paper_id, data.widentifier);
						stampAsync(k.OTH_LIMITED_WALLPAPER_TAP_WALLPAPER, paramMap);

						final Fragment fragment = new SnsLimitedWallpaperDetailFragment();
						final Bundle bundle = new Bundle();
						bundle.putParcelable(KEY_WALLPAPER_DATA, mLimitedWallpaperData);
						bundle.putInt("key_wallpaper_index", wallpaperIndex);
						fragment.setArguments(bundle);
						nextFragment(fragment);
						// This break leaves the for loop only; the break after the loop ends the
						// case.
						break;
					}
					wallpaperIndex++;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		// Rendering resumes when the fragment is shown again and is stopped in onPause, so work
		// happens only while the fragment is on screen.
		mAdapter.stopRendering(false);
		super.onResume();
	}

	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");
		mAdapter.stopRendering(true);
		super.onPause();
	}

	@Override
	public void onDialogPositiveClick(final int dialogId) {

	}

	@Override
	public void onDialogNegativeClick(final int dialogId) {

	}

	@Override
	public void onDialogCancel(final int dialogId) {

	}
}
