/*
 * Pages through released wallpapers and saves the visible one to external storage. initLayout
 * parses the cached wallpaper JSON from AppPref, keeps only as many entries as UserInfoManager
 * reports released, and opens the ViewPager at the index passed by the list screen. onPageSelected
 * keeps index on the visible page. The save button decodes that wallpaper, from the bundled
 * drawable for the first one or from its cached file, writes it as a JPEG and shows a completion
 * dialog. Both back paths finish with RESULT_OK and a slide-out animation.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.adapter.SettingWallpaperPagerAdapter;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiParser;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;

import org.json.JSONArray;
import org.json.JSONException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class WallpaperDetailActivity extends BaseActivity implements OnPageChangeListener, View.OnClickListener {

	public static final String INDEX = "index";
	private SettingWallpaperPagerAdapter adapter;
	private ViewPager wallpaper_viewpager;
	/**
	 * Starts from the intent extra (0 when absent) and is then updated by onPageSelected, so
	 * save() works on the page in view.
	 */
	private int index;
	/**
	 * Directory named wallpaper_image from StorageUtil; save() looks here for the downloaded copy
	 * of a wallpaper.
	 */
	private File subDir;
	private ArrayList<WallpaperDto> wallpaperList;
	private final int DIALOG_SAVED = 1;

	Dialog mDialog;
	/**
	 * Count of released wallpapers, read from UserInfoManager in initLayout; only this many
	 * leading entries are paged.
	 */
	private int wallpaperReleaseNum = 1;

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.act_wallpaper_detail);

		// 表示する壁紙のインデックス取得(型：int）
        index = getIntent().getIntExtra(INDEX, 0);

		// 期間限定壁紙リリース数（型：int）
		UserInfoManager userInfoManager = UserInfoManager.getInstance(getApplicationContext());
		wallpaperReleaseNum = userInfoManager.getWallpapersCount();

		subDir = StorageUtil.appDirInit(getApplicationContext(), "wallpaper_image");
		// Must run before the list is attached, because it assigns wallpaper_viewpager, which is
		// used further down.
		init();

		AppPref appPref = new AppPref(getApplicationContext());
		String wallpaperJson = appPref.getWallpaperList();

		// wallpaperJsonから壁紙リストを取得する
		if (wallpaperList == null) {
			try {
			JSONArray wallpapersJson = new JSONArray(wallpaperJson);
			int len = wallpapersJson.length();
			wallpaperList = new ArrayList<WallpaperDto>(len);
			for (int i = 0; i < len; i++) {
				wallpaperList.add(ApiParser.parceWallpaper(wallpapersJson.getJSONObject(i)));
			}
			} catch(JSONException e) {}

		}

		if (wallpaperList != null && !wallpaperList.isEmpty()) {
			// リストから解放済みの壁紙のみを取り出す
			ArrayList<WallpaperDto> tempWallpaperList = new ArrayList<WallpaperDto>(wallpaperReleaseNum);
			// Takes at most wallpaperReleaseNum entries, limited by the number of stored entries.
			for (int i = 0; i < Math.min(wallpaperReleaseNum, wallpaperList.size()); i++) {
				tempWallpaperList.add(wallpaperList.get(i));
			}
			wallpaperList = tempWallpaperList;
			adapter = new SettingWallpaperPagerAdapter(getApplicationContext(), wallpaperList);
			wallpaper_viewpager.setAdapter(adapter);
			wallpaper_viewpager.setCurrentItem(index);
			// The listener is attached after setCurrentItem, so the initial jump does not go
			// through onPageSelected; index already holds the intent value.
			wallpaper_viewpager.setOnPageChangeListener(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.trackScreen(this, "壁紙保存画面");
	}

	@Override
	public boolean onBackKey(KeyEvent event) {
		// RESULT_OK keeps the list screen open, since it closes itself only when request 102 comes
		// back as RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
		setFinishAnimation();
		return true;
	}

	private void init() {
		// 戻るボタン
		findViewById(R.id.wallpaper_datail_go_back_button).setOnClickListener(this);

		// 保存ボタン
		findViewById(R.id.wallpaper_detail_save_button).setOnClickListener(this);

		// 壁紙ViewPager
		wallpaper_viewpager = (ViewPager)findViewById(R.id.wallpaper_datail_viewpager);
	}

	private void save() throws calvizo.core.exception.CoreException {
			String selectImagePath = wallpaperList.get(index).getImageUrl(true);
			// The file name is the last path segment of the image URL. For example, a URL ending
			// in /img/spring.jpg is looked up as spring.jpg inside subDir.
			String filePath = selectImagePath.substring(selectImagePath.lastIndexOf(File.separator) + 1);
			File imageFile = new File(subDir.getPath() + File.separator + filePath);
			Bitmap bitmap = null;
			// 先頭の壁紙はローカルのリソースから読み込む
			if (index == 0) {
				try {
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_thum_default);
				} catch (OutOfMemoryError oom) {
					Logger.logException(oom);
					SnsHomeActivity.restartApp(this);
					return;
				}
			}
			// A cached file, when present, replaces any bitmap decoded above, including for index
			// 0. A CoreException is only logged and keeps the earlier bitmap, which is null for
			// other indexes. A WrappedException restarts the app and stops.
			if (imageFile.exists()) {
				try {
				bitmap = IoUtil.loadBitmapFile(new File(subDir.getPath() + File.separator + filePath));
				} catch (calvizo.core.exception.CoreException iae) {
					Logger.logException(iae);
				} catch (WrappedException e2) {
					Logger.logException(e2);
					SnsHomeActivity.restartApp(this);
					return;
				}
			}

			// Nothing is tracked or saved when no bitmap could be obtained.
			if (bitmap != null) {
			// Analyticsにイベント通知を送信
			LinkedHashMap<LogParam, String> additional = new LinkedHashMap<LogParam, String>();
			additional.put(LogParam.paper_id, String.valueOf(index));
			EventTracker.trackEventWithOptions(this, 2740, additional);

			EventTracker.trackGaEvent(this, "壁紙保存画面", "壁紙を保存",
					"壁紙保存：" + index + "：" + wallpaperList.get(index).name, -1L);

			StringBuffer sb = new StringBuffer();
				// The target is the external storage root, then the app name folder, then the
				// wallpaper name plus .jpg. A wallpaper named spring becomes spring.jpg in that
				// folder.
				sb.append(Environment.getExternalStorageDirectory().getPath()).append("/").append(CameranApp.appName).append("/").append(wallpaperList.get(index).name).append(".jpg");
		    	try {
		    		// The completion dialog appears only when saveBitmap returns without throwing;
		    		// a CoreException here is logged and no dialog is shown.
		    		ImageFileSaver.getInstance(this).saveBitmap(sb.toString(), bitmap, true, true);
		    		 showDialogFragment(DIALOG_SAVED);
		    	} catch (calvizo.core.exception.CoreException e2) {
		    		Logger.logException(e2);
		    	} }

	}

	private void setFinishAnimation() {
		overridePendingTransition(R.anim.slide_right_now, R.anim.slide_right_out);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Keeps the field in step with the visible page, so a later save uses the wallpaper the
		// user is looking at.
		this.index = index;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.wallpaper_datail_go_back_button) {
			EventTracker.trackGaEvent(this, "壁紙保存画面", "待受一覧に戻るボタン",
					"待受一覧に戻るボタン", -1L);
			setResult(RESULT_OK);
			finish();
	        setFinishAnimation();
		} else if (id == R.id.wallpaper_detail_save_button) {
			// A CoreException escaping save() is logged and the app is restarted.
			try {
				save();

			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
				SnsHomeActivity.restartApp(this);
			}
		}
	}

	private void showDialogFragment(int id) {

		// A dialog is built only when none is showing, so saving again while the confirmation is
		// up does not stack a second dialog.
		if (mDialog == null || mDialog.isShowing() == false) {
			switch (id) {
			case DIALOG_SAVED:
				// DialogUUtilのダイアログを表示する
				{
				    mDialog = new Dialog(this);
				    mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				    mDialog.getWindow().setBackgroundDrawable(
				            new ColorDrawable(Color.TRANSPARENT));
	    			mDialog.setContentView(R.layout.dlg_oneview);

	    			// パネルを外す
	    			View view = mDialog.findViewById(R.id.dlg_oneview_panel);
	    			view.setVisibility(View.GONE);

					// テキスト
					TextView text = (TextView)mDialog.findViewById(R.id.dlg_oneview_message);
					text.setText(getString(R.string.wallpaper_save_completion));

					Button btn = (Button)mDialog.findViewById(R.id.dlg_oneview_button);
					btn.setText(R.string.dialog_ok);
					btn.setOnClickListener(new WallpaperDialogDismissListener(mDialog));

					// The OK button gets a listener built with the dialog, while the dismiss event
					// gets one built with this activity.
					mDialog.setOnDismissListener(new WallpaperDialogDismissListener(this));

					// ダイアログの表示
					mDialog.setCancelable(false);
					// Non-cancelable, so the back key and touches outside the dialog do not close
					// it.
					DialogUtil.show(mDialog);
				}

				break;
			}
		}

	}

}
