/*
 * Lists limited-time wallpapers as a thumbnail grid. initLayout clears the badge, reads the
 * release count, and parses the cached list from AppPref. If the network is available, it shows a
 * spinner and runs WallpaperListTask with this activity as its callback; otherwise it shows the
 * cached list at once. onResult prefers the freshly fetched list over the cache and starts
 * WallpaperThumbTask. Tapping a thumbnail either shows a hint for a locked wallpaper or opens
 * WallpaperDetailActivity with request code 102. A detail screen returning RESULT_CANCELED closes
 * this list too.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.adapter.SettingWallpaperListAdapter;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseWallpaperListDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiParser;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

import org.json.JSONArray;
import org.json.JSONException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * 期間限定壁紙一覧
 */

public class WallpaperListActivity extends BaseActivity implements View.OnClickListener,
		Callback<ApiResponseWallpaperListDto> {

	private SettingWallpaperListAdapter adapter;
	/**
	 * wallpaperDto is the list on screen, wallpaperDtoOld the copy parsed from the AppPref cache,
	 * and wallpaperDtoNew the list from the latest accepted API response.
	 */
	ArrayList<WallpaperDto> wallpaperDto;
	ArrayList<WallpaperDto> wallpaperDtoOld;
	private ArrayList<WallpaperDto> wallpaperDtoNew;
	private GridView wallpaper_thum_gridview;
	File subDir;
	ProgressDialog mSpinner;
	/**
	 * Id of the locked-wallpaper hint; the network error dialog uses id 3 directly.
	 */
	private final int DIALOG_WALLPAPER_HINT = 1;

	Dialog mDialog;

	private WallpaperThumbTask thumTask;
	private ApiBaseTask<ApiRequestDto, ApiResponseWallpaperListDto> listTask;

	/**
	 * Count of released wallpapers, overwritten from UserInfoManager in initLayout and used to
	 * decide which thumbnails are locked.
	 */
	private int wallpaperReleaseNum = 1;

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		Logger.verbose("onCreateExec");

		setContentView(R.layout.act_wallpaper_list);

        // バッジのリセット
        UserInfoManager userInfoManager = UserInfoManager.getInstance(getApplicationContext());
        // Opening the list clears the badge count before anything else is loaded.
        userInfoManager.clearBadgeCount();

		// 期間限定壁紙リリース数（型：int）
		wallpaperReleaseNum = userInfoManager.getWallpapersCount();

		subDir = StorageUtil.appDirInit(getApplicationContext(), "wallpaper_image");
		init();

		AppPref appPref = new AppPref(getApplicationContext());
		String wallpaperJson = appPref.getWallpaperList();

		// wallpaperJsonから壁紙リストを取得する
		if (wallpaperJson != null) {
			try {
				JSONArray wallpapersJson = new JSONArray(wallpaperJson);
				int len = wallpapersJson.length();
				wallpaperDtoOld = new ArrayList<WallpaperDto>(len);
				for (int i = 0; i < len; i++) {
					wallpaperDtoOld.add(ApiParser.parceWallpaper(wallpapersJson.getJSONObject(i)));
				}
				// Cached list is shown at first; a network response may replace it in
				// onResult.
				wallpaperDto = wallpaperDtoOld;
			} catch (JSONException e) {}
		}

		// ネットワーク接続があれば壁紙リスト取得APIへアクセスする
		if (calvizo.core.http.AppUtils.isNetworkAvailable(getApplicationContext())) {
			// With a network the grid is not built here; the spinner stays up until onResult
			// dismisses it. The request is sent without a token requirement.
			DialogUtil.show(mSpinner);
			listTask = new WallpaperListTask(this, this);
			listTask.setTokenRequired(false);
			listTask.executeSafety();
		} else {
			// Offline the cached list is shown straight away; with no cache the grid stays empty
			// and no dialog appears.
			wallpaperDto = wallpaperDtoOld;
			if (wallpaperDto != null) {
				visibleGridView();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.trackScreen(this, "壁紙一覧画面");
	}

	@Override
	public boolean onBackKey(KeyEvent event) {
		finish();
		setFinishAnimation();
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 詳細がキャンセルで終了したのでfinishする
		if (requestCode == 102 && resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	/**
	 * 初期化
	 */
	private void init() {

		// ヘッダー
		TextView title = (TextView)findViewById(R.id.header_title);
		title.setText(R.string.header_item_wallpaper);
		title.setVisibility(View.VISIBLE);

		// 戻るボタン
		findViewById(R.id.header_go_back_button).setOnClickListener(this);

		// サムネイル
		wallpaper_thum_gridview = (GridView)findViewById(R.id.wallpaper_thum_gridview);

		// スピナー
		mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(getString(R.string.common_message_loading));
	}

	final void visibleGridView() {
		// Builds a fresh adapter from the current wallpaperDto, the release count and this
		// activity, so it must be called only after wallpaperDto is set.
		adapter = new SettingWallpaperListAdapter(
				getApplicationContext(), R.layout.wallpaper_thum_row, 0, wallpaperDto, this, wallpaperReleaseNum);
		wallpaper_thum_gridview.setAdapter(adapter);
	}

	final void storeImage(String name, Bitmap image) {
		// Writes the image as a JPEG at quality 100 under the given name in subDir. Open and write
		// failures are ignored, so no error reaches the caller, and the stream is closed in every
		// case.
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					new File(subDir, name));
			image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			fileOutputStream.flush();
		} catch(FileNotFoundException e) {
		} catch(IOException e) {
		} finally {
			IoUtil.closeQuietly2(fileOutputStream);
		}
	}

	private void setFinishAnimation() {
		overridePendingTransition(R.anim.slide_right_now, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		EventTracker.trackEventWithOptions(this, 2720, null);
		// super.onDestroy呼び前に実行
		super.onDestroy();
		// Cancels and releases any running list or thumbnail task when the activity goes away.
		if (listTask != null) {
			listTask.cancel(true);
			listTask = null;
		}
		if (thumTask != null) {
			thumTask.cancel(true);
			thumTask = null;
		}
	}

	@Override
	public void onResult(ApiResponseWallpaperListDto responseDto) {
		mSpinner.dismiss();
		// A response counts only when it is non-null and its status equals
		// SnsConstants.apiVersion. Otherwise wallpaperDtoNew keeps its previous value, which is
		// null on the first load.
		if ((responseDto != null) && SnsConstants.apiVersion.equals(responseDto.status)) {
			// 解析されたサムネイルデータを取得
			wallpaperDtoNew = responseDto.wallpaperList;
		}

		// A fresh list wins over the cache, and the cache is used when the request failed. With
		// neither, the network error dialog (id 3) is shown.
		if (wallpaperDtoNew == null && wallpaperDtoOld == null) {
			// ダイアログの表示
			showDialogFragment(3);
		} else if (wallpaperDtoNew != null) {
			wallpaperDto = wallpaperDtoNew;
		} else {
			wallpaperDto = wallpaperDtoOld;
		}

		// The thumbnail task starts only when a list was chosen.
		if (wallpaperDto != null) {
			thumTask = new WallpaperThumbTask(this);
			thumTask.execute();
		}

	}

	@Override
	public void onClick(View v) {
		try {
		// 戻るボタン
		if (v.getId() == R.id.header_go_back_button) {
			finish();
	        setFinishAnimation();
		} else {
			// Each thumbnail carries its position as a String tag, and positions at or beyond
			// wallpaperReleaseNum are locked. For example, with 3 released, tag 2 opens the detail
			// screen at index 2, while tag 3 shows the hint dialog.
			int id = Integer.parseInt((String)v.getTag());

			// Analyticsにイベント通知を送信
			LinkedHashMap<LogParam, String> additional = new LinkedHashMap<LogParam, String>();
			additional.put(LogParam.paper_id, String.valueOf(id));
			if (id > wallpaperReleaseNum - 1) {
			// 解放されていないものはタップ不可
				EventTracker.trackGaEvent(this, "壁紙一覧画面", "画像を選択",
						"画像を選択ロック", -1L);

	            showDialogFragment(DIALOG_WALLPAPER_HINT);
	            // open_flg is 0 for a locked tap and 1 for an opened detail; both are sent with
	            // paper_id in event 2730 below.
	            additional.put(LogParam.open_flg, "0");
			} else {

				EventTracker.trackGaEvent(this, "壁紙一覧画面", "画像を選択",
						"画像を選択アンロック", -1L);

				Intent detailIntent = new Intent(getApplicationContext(), WallpaperDetailActivity.class);
				detailIntent.putExtra(WallpaperDetailActivity.INDEX, id);
				// Request code 102 is the one checked in onActivityResult.
				startActivityForResultSafely(this, detailIntent, 102);
				overridePendingTransition(R.anim.slide_left_now, R.anim.slide_left_out);

				// Analyticsにイベント通知を送信
				additional.put(LogParam.open_flg, "1");
			}
			EventTracker.trackEventWithOptions(this, 2730, additional);
		}
		} catch (calvizo.core.exception.CoreException e) {
			// A CoreException from the tap handling is only logged.
			Logger.logException(e);
		}
	}

	private void showDialogFragment(int id) {

		// A new dialog is created only when none is showing. Id 3 gives the network error dialog
		// and DIALOG_WALLPAPER_HINT the hint dialog.
		if (mDialog == null || mDialog.isShowing() == false) {
			switch (id) {
			case 3:
				mDialog = createNetworkUnconectedDialog();
				break;
			case DIALOG_WALLPAPER_HINT:
				mDialog = createWallPaperHintDialog();
				break;
			}

			if (mDialog != null) {
				// Every dialog shown here gets a dismiss listener built with this activity.
				mDialog.setOnDismissListener(new WallpaperDialogDismissListener(this));
				DialogUtil.show(mDialog);
			}

		}


	}

	/**
	 * ネットワークエラーのダイアログ生成
	 */
	private Dialog createNetworkUnconectedDialog() {
	    // Unlike the hint dialog, this one keeps the default cancelable setting, so the back key
	    // can close it.
	    Dialog dialog = new Dialog(this);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(
	            new ColorDrawable(Color.TRANSPARENT));
	    dialog.setContentView(R.layout.dlg_oneview);

		// パネルを外す
		View view = dialog.findViewById(R.id.dlg_oneview_panel);
		view.setVisibility(View.GONE);

		// テキスト
		TextView text = (TextView)dialog.findViewById(R.id.dlg_oneview_message);
		text.setText(getString(R.string.error_network_unconection));

		Button btn = (Button)dialog.findViewById(R.id.dlg_oneview_button);
		btn.setText(R.string.dialog_ok);
		btn.setOnClickListener(new WallpaperDialogDismissListener(dialog));

		return dialog;
	}


	private Dialog createWallPaperHintDialog() {
		Dialog dialog = new Dialog(this);
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(
	            new ColorDrawable(Color.TRANSPARENT));
	    dialog.setContentView(R.layout.dlg_oneview);

		// パネルを外す
		View view = dialog.findViewById(R.id.dlg_oneview_panel);
		view.setVisibility(View.GONE);

		// テキスト
		TextView text = (TextView)dialog.findViewById(R.id.dlg_oneview_message);
		text.setText(getString(R.string.wallpaper_list_hint_reference));

		Button btn = (Button)dialog.findViewById(R.id.dlg_oneview_button);
		btn.setText(R.string.dialog_ok);
		btn.setOnClickListener(new WallpaperDialogDismissListener(dialog));

		// Not cancelable, so the hint is closed only through its button and not with the back key
		// or an outside touch.
		dialog.setCancelable(false);

		return dialog;
	}

}
