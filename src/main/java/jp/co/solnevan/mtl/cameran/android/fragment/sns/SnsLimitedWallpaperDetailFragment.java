/*
 * Shows a swipeable pager of limited wallpapers read from the fragment arguments, keeps only items
 * whose wcompleteType is 1, and opens at the given index. The save button finds the pager's
 * current item again in the same filtered order and logs an event with its identifier. It then
 * writes the cached image as a JPEG under a folder named after the app on external storage, unless
 * a file with that name already exists. An out-of-memory error during saving is wrapped, and
 * onClickExec then restarts the home activity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLimitedWallpaperItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SettingLimitedWallpaperPagerAdapter;
import jp.co.solnevan.mtl.cameran.android.util.SaveJpgUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.core.exception.CoreException;
import calvizo.core.view.WebImageView;

public class SnsLimitedWallpaperDetailFragment extends CommonFragment {

	/**
	 * Position in the filtered pager, not in wallpaperDataDto; it defaults to 0 when the argument
	 * is absent.
	 */
	private int index;
	private SettingLimitedWallpaperPagerAdapter mAdapter;
	private ApiResposeLimitedWallPaperDto mWallpaperData;
	private ViewPager wallpaper_viewpager;
	public static final String KEY_WALLPAPER_DATA = "key_wallpaper_data";
	public static final String KEY_WALLPAPER_INDEX = "key_wallpaper_index";

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		// getArguments() must not be null here, since both reads call it directly.
		index = getArguments().getInt(KEY_WALLPAPER_INDEX,0);
		mWallpaperData = (ApiResposeLimitedWallPaperDto) getArguments().getParcelable(KEY_WALLPAPER_DATA);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903238, null);

		init(view);

		mAdapter = new SettingLimitedWallpaperPagerAdapter(getActivityNotNull());
		wallpaper_viewpager.setAdapter(mAdapter);

		// Items whose type is not 1 never reach the adapter, so pager positions can differ from
		// list positions.
		for (ApiResponseLimitedWallpaperItemDto dto : mWallpaperData.wallpaperDataDto) {
			if (dto.wcompleteType == 1) {
				mAdapter.add(dto);
			}
		}
		mAdapter.notifyDataSetChanged();
		wallpaper_viewpager.setCurrentItem(index);

		return view;
	}

	private void init(View view) {

		view.findViewById(R.id.wallpaper_detail_header_back).setOnClickListener(this);
		view.findViewById(R.id.wallpaper_detail_header_save).setOnClickListener(this);
		wallpaper_viewpager = (ViewPager) view.findViewById(R.id.wallpaper_viewpager);

	}

	@Override
	protected void onClickExec(View v) {
		switch (v.getId()) {
			case R.id.wallpaper_detail_header_back:
				prevFragment();
				break;

			case R.id.wallpaper_detail_header_save:
				// If save throws WrappedException, the home activity is restarted; a CoreException
				// from that restart or from save is only logged.
				try {
					try {

						save();
					} catch (WrappedException e) {
						SnsHomeActivity.restartActivity(getActivityNotNull());
					}
				} catch (CoreException e) {
					Logger.logException(e);
				}

		}
	}

	/**
	 * 画像を保存します.
	 * 
	 * @throws WrappedException
	 *             OutOfMemoryError 時にスロー
	 */
	private void save() throws WrappedException{

		android.support.v4.app.FragmentActivity activity = getActivityNotNull();

		int position = wallpaper_viewpager.getCurrentItem();


		// The position comes from the filtered pager, so it counts only items with
		// wcompleteType 1 in the full wallpaperDataDto list.
		ApiResponseLimitedWallpaperItemDto item = null;
		// Example: with types [1, 0, 1] and position 1, the first item raises count to 1, the
		// second is skipped, and the third matches.
		int count = 0;
		for (ApiResponseLimitedWallpaperItemDto dto : mWallpaperData.wallpaperDataDto) {
			if (dto.wcompleteType == 1) {
				if (count == position) {
					item = dto;
					break;
				}
				count++;
			}
		}
		String imageUrl = item.wimageUrl;
		String wid =  item.widentifier;

		LinkedHashMap<l, String> logMap = new LinkedHashMap<l, String>();
		logMap.put(l.save_celeb_paper_id, wid);
		stampAsync(k.OTH_LIMITED_WALLPAPER_SAVE, logMap, true);
		
		StringBuffer savePath = new StringBuffer();

		// The file name is the text after the URL's last separator, so ".../a/b.jpg" gives
		// "b.jpg".
		String fileName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1);
		savePath.append(Environment.getExternalStorageDirectory().getPath());
		savePath.append("/").append(CameranApp.APP_NAME).append("/").append(fileName);

		// An existing file with that name stops the save before any image is read.
		if (new File(savePath.toString()).exists()) {
			// 既に保存されている場合.
			ToastUtil.showToast(activity, 2131492919);
		} else {

			try {

				// 保存対象のビットマップを取得します.
				if (WebImageView.getDefaultCache(activity).c(imageUrl) != null) {
					// The cached bitmap is copied as an immutable ARGB_8888 bitmap, so recycling
					// in finally frees the copy and leaves the cached one alone.
					Bitmap bitmap = WebImageView.getDefaultCache(activity).c(imageUrl).c.copy(
							Bitmap.Config.ARGB_8888, false);
					try {
						SaveJpgUtil.getInstance((Context) activity).saveJpgFile(savePath.toString(), bitmap, true, true);

						// 保存完了.
						ToastUtil.showToast(activity, 2131492919);

					} catch (CoreException e) {
						Logger.logException(e);

					} finally {
						// region メモリ解放
						if (bitmap != null) {
							bitmap.recycle();
						}

						// endregion

					}
				} else {

					ToastUtil.showToast(activity, 2131493736);
				}
			} catch (OutOfMemoryError e) {
				// The error becomes the declared WrappedException so that onClickExec can handle
				// it.
				throw new WrappedException(e);

			}

		}

	}
}
