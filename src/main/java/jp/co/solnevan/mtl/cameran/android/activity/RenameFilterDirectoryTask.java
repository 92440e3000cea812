/*
 * Background task that moves old filter folders from the storage root into the filter directory
 * under new names. It first creates the filter directory if it is not already a directory. It then
 * walks two parallel name arrays and renames each old folder that exists when its target does not
 * exist yet. Outcomes are only logged, and the task returns nothing to the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.os.AsyncTask;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * スプラッシュ画面非同期処理クラス
 */

class RenameFilterDirectoryTask extends AsyncTask<Void, Void, Void> {

    final SplashActivity activity;

    RenameFilterDirectoryTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.debug(SplashActivity.TAG, "startRenameFilterDirectory doInBackground");
        String rootPath = StorageUtil.getRootDirectoryPath();
        String filterPath = StorageUtil.getFilterDirectoryPath();

        // The two arrays are paired by index, so entry i of the first is renamed to entry i of the
        // second; both must keep the same length and order.
        String[] beforeFilterNames = { "00_Brannan", "00_sutro", "01_HANABI", "25_butterfly2", "26_Flower10", "27_kokage", "28_sakura", "29_waterdrop", "30_hanabi03" };
        String[] afterFilterNames = { "filter_Latte", "filter_Espresso", "filter_HANABI", "filter_Butterfly2", "filter_Colorful", "filter_COKAGE", "filter_SAKURA", "filter_Waterdrop", "filter_HANABI3" };

        File filterFile = new File(filterPath);
        boolean isExistFilterUpdateDirectory = false;
        if(filterFile.exists() && filterFile.isDirectory()) {
            isExistFilterUpdateDirectory = true;
        }
        if(!isExistFilterUpdateDirectory) {
            // Missing parent directories are created too; the result is not checked, so a failed
            // creation only appears later as failed renames in the warning log.
            filterFile.mkdirs();
        }

        for(int i=0; i<beforeFilterNames.length; i++) {
            String beforeFilterDirectory = rootPath + "/" + beforeFilterNames[i];
            String afterFilterDirectory = filterPath + "/" + afterFilterNames[i];
            File beforeFile = new File(beforeFilterDirectory);
            File afterFile = new File(afterFilterDirectory);
            // An existing target is left alone and the old folder stays where it is, so running
            // again skips entries that were already moved.
            if(beforeFile.exists()) {
                if(!afterFile.exists()) {
                    if(beforeFile.renameTo(afterFile)) {
                        Logger.debug(SplashActivity.TAG, "rename success from=%s to=%s", beforeFilterDirectory, afterFilterDirectory);
                    } else {
                        Logger.warn(SplashActivity.TAG, "rename failed from=%s to=%s", beforeFilterDirectory, afterFilterDirectory);
                    }
                }
            }
        }
        return null;
    }

}
