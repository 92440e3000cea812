/*
 * Callback interface taking a filter key; loadFilters and reDownloadFilterTask pass it to the
 * download task.
 */
package jp.co.solnevan.mtl.cameran.android.manager;

public interface FilterManager$DownloadListner {
    void onQueuingDownloadTask(String keyStr);
}
