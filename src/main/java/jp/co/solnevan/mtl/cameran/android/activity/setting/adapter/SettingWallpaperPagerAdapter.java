/*
 * Feeds a ViewPager with full-screen wallpaper pages, one WebImageView per item in wallpaperList.
 * instantiateItem shows the wallpaper from the app's wallpaper_image directory when its file
 * already exists, and otherwise hands the image URL to the WebImageView when the network is
 * available. Pages are the views themselves, so isViewFromObject compares by identity and
 * destroyItem removes that same object from the pager.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.WebImageView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * ギャラリー形式で表示するためのPagerAdapter<br>
 *
 */
public class SettingWallpaperPagerAdapter extends PagerAdapter {

    /** コンテキスト */
    private Context mContext;

    /** 壁紙リスト */
    private ArrayList<WallpaperDto> wallpaperList;

    /** 壁紙画像のディレクトリ */
    private File subDir;

    /**
     * コンストラクタ
     *
     * @param context
     * @param wallpaperList 壁紙リスト
     */
    public SettingWallpaperPagerAdapter(Context context, ArrayList<WallpaperDto> wallpaperList) {
        this.mContext = context;
        this.wallpaperList = wallpaperList;

        // 壁紙画像ディレクトリの取得
        subDir = StorageUtil.appDirInit(mContext, "wallpaper_image");
    }

    /**
     * Uses the View-based PagerAdapter callbacks, casting the container to ViewPager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Reads the live size of the list passed to the constructor.
        return wallpaperList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // A new WebImageView is created for every page; nothing is reused between pages.
        WebImageView webImageView = new WebImageView(mContext);
        try {
            ViewPager viewer = ((ViewPager) container);

            // サイズ指定
            webImageView.setMaxImageWidth(CameranApp.screenWidth);
            // Page 0 gets a bundled image first; the file lookup below still runs and can replace
            // it.
            if(position == 0) {
                webImageView.getImageView().setImageResource(2130838016);
            }

            // Web上の画像URL
            String imageUrl;

            imageUrl = wallpaperList.get(position).getImageUrl(true);
            // The local file name is the text after the last separator of the full image URL, the
            // same rule the list adapter applies to the small URL.
            String wallpaperName = imageUrl.substring(imageUrl.lastIndexOf(File.separator) + 1);

            // 画像ファイル
            File image = new File(subDir.getPath() + File.separator + wallpaperName);
            if (image.exists()) {
                String filename = subDir.getPath() + File.separator + wallpaperName;
                try {
                    // The progress indicator is dismissed before decoding, since the image comes
                    // from disk rather than a download.
                    webImageView.dismissProgress();
                    webImageView.getImageView().setImageBitmap(StorageUtil.getAppDirImage(filename));
                } catch (calvizo.core.exception.CoreException e) {
                    Logger.logException(e);
                } catch (WrappedException e) {
                    Logger.logException(e);
                    // On a WrappedException the page gets a fallback background and is returned
                    // before addView is reached.
                    webImageView.setBackgroundResource(2130838038);
                    return webImageView;
                }
            } else {
                // The image is downloaded only when AppUtils.isNetworkAvailable reports true; otherwise
                // the progress indicator is dismissed and the page stays empty.
                if (calvizo.core.http.AppUtils.isNetworkAvailable(mContext)) {
                    // ダウンロード
                    webImageView.setUri(imageUrl);
                    webImageView.show();
                } else {
                    webImageView.dismissProgress();
                }
            }
            // The page is added to the pager only when no exception left the steps above; the view
            // is returned either way.
            viewer.addView(webImageView);
        }

        catch (OutOfMemoryError e) {
            Logger.logException(e);
        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
        return webImageView;
    }

    /*
     * (非 Javadoc)
     *
     * @see
     * android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
     * java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, because instantiateItem returns the page view itself as the key object.
        return view == (View) object;
    }
}
