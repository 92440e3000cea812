package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import calvizo.core.http.Http;
import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.android.pref.AppPref;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Downloads the thumbnails of the wallpaper list that are not stored yet into the screen's
 * wallpaper_image folder, keeps the list for the detail screen, then shows the grid.
 */
class WallpaperThumbTask extends AsyncTask<Void, Void, Void> {
    final WallpaperListActivity activity;
    private final ArrayList<WallpaperDto> wallpapers;

    WallpaperThumbTask(WallpaperListActivity activity) {
        this.activity = activity;
        // This is the activity's own list, not a copy, so later changes to it show here.
        this.wallpapers = activity.wallpaperDto;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The first wallpaper's thumbnail is a bundled resource, so its download is skipped.
        for (int i = 1; i < wallpapers.size() && !isCancelled(); i++) {
            // Each wallpaper is tried on its own; an exception only skips that one, and the loop
            // goes on.
            try {
                String url = wallpapers.get(i).getImageUrlSmall(true);
                // The file name is the last path segment of the URL; for example,
                // ".../thumbs/a.jpg" gives "a.jpg".
                String name = url.substring(url.lastIndexOf(File.separator) + 1);
                // A thumbnail that is already stored is not downloaded again.
                if (!new File(activity.subDir, name).exists()) {
                    byte[] bytes = Http.fetchBytes(url);
                    Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // Bytes that cannot be decoded give null, and nothing is stored.
                    if (image != null) {
                        activity.storeImage(name, image);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Saved even after a cancellation or failed downloads, so the detail screen always gets
        // the full list.
        new AppPref(activity.getApplicationContext()).setWallpaperList(new Gson().toJson(wallpapers));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask does not run this if the task was cancelled.
        activity.visibleGridView();
    }
}
