package jp.co.solnevan.mtl.cameran.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.service.FilterUnzipIntentService;
import jp.co.solnevan.mtl.cameran.android.util.FileUtils;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * フィルタダウンロード実行完了BroadcastReceiver
 */
public class FilterDownloadCompleteBroadcastReceiver extends BroadcastReceiver {

	/**
	 * コンストラクタ.
	 */
	public FilterDownloadCompleteBroadcastReceiver() {
		super();
	}

	/**
	 * ダウンロードリクエストを照会
	 * 
	 * @param downloadId Download ID
	 * @return ダウンロードリクエスト
	 */
	private static Cursor queryDownload(final long downloadId)
			throws CoreException {
		com.mozillaonline.providers.DownloadManager.Query query = new com.mozillaonline.providers.DownloadManager.Query();
		query.setFilterById(downloadId);
		try {
			Cursor c = CameranApp.downloadManager.query(query);
			// An empty result is reported as CoreException, so callers can rely on the cursor
			// being positioned on its first row.
			if (!c.moveToFirst()) {
				// クエリ結果が空
				throw new CoreException("Download no query... downloadId=" + downloadId);
			}
			// The caller owns the returned cursor and must close it.
			return c;
		} catch (IllegalArgumentException e) {
			// パラメータが無効
			throw new CoreException(e.getMessage());
		}
	}

	/**
	 * ダウンロードしたフィルタdto取得
	 * 
	 * @param context コンテキスト
	 * @param downloadId Download ID
	 * @return ダウンロードしたフィルタdto
	 */
	private ApiResponseFilterFilterDto getDownloadedFilterDto(
			final Context context, final long downloadId) throws CoreException {

		Cursor cursor = null;
		int status;
		String downloadedLocalUri;
		String downloadedRemoteUrl;
		String description;
		try {
			cursor = queryDownload(downloadId);
			int statusIndex = cursor.getColumnIndex("status");
			int downloadedUriIndex = cursor.getColumnIndex("uri");
			int localUriIndex = cursor.getColumnIndex("local_uri");
			int descriptionIndex = cursor.getColumnIndex("description");
			status = cursor.getInt(statusIndex);
			downloadedRemoteUrl = cursor.getString(downloadedUriIndex);
			downloadedLocalUri = cursor.getString(localUriIndex);
			description = cursor.getString(descriptionIndex);
		} finally {
			// The cursor is closed before the status is checked, so all needed columns are copied
			// out first.
			IoUtil.closeCursor(cursor);
		}

		// 8: ダウンロード成功
		if (status != 8) {
			// ダウンロード失敗
			throw new CoreException("Download not success["+status+"] downloadID="+downloadId);
		}
		
		ApiResponseFilterFilterDto dto = FilterManager.getInstance().findFilterByUrl(downloadedRemoteUrl);
		// A URL with no matching filter is treated as a wallpaper only if its local path is under
		// the wallpapers folder (StorageUtil's, under the folder named after the app). Otherwise null
		// is returned, and the caller reports that as a failure.
		if (dto == null && downloadedLocalUri != null && downloadedLocalUri.contains(StorageUtil.getWallpapersDir() + "/")) {
			//Wallpaper
			dto = new ApiResponseFilterFilterDto();
			// The directory name is the file name without its extension. For example,
			// ".../wallpapers/wp01.zip" gives "wp01". If there is no dot after the last
			// slash, the whole URI is used.
			int slashIndex = downloadedLocalUri.lastIndexOf("/");
			int dotIndex = downloadedLocalUri.lastIndexOf(".");
			if (slashIndex != -1 && dotIndex != -1 && dotIndex > slashIndex) {
				dto.directoryName = downloadedLocalUri.substring(slashIndex + 1, dotIndex);
			} else {
				dto.directoryName = downloadedLocalUri;
			}
			dto.name = description;
		}
		return dto;
	}


	/**
	 * Every failure takes the catch path, which broadcasts the unzip intent with success false so
	 * listeners still hear of completion. In that path filterDto may be null.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		Logger.debug("onReceive");
		
		// Stays -1 when the extra is missing, and the finally block still passes that value to
		// removeCached.
		long downloadId = -1;
		ApiResponseFilterFilterDto filterDto = null;
		try {

			downloadId = intent.getLongExtra("extra_download_id",
					-1);
			
			
			if(downloadId == -1) {
				throw new CoreException("downloadID is -1");
			}
			
			// ダウンロードしたフィルタdto取得
			filterDto = getDownloadedFilterDto(context, downloadId);
			
			if(filterDto == null) {
				// ダウンロードしたフィルタdto取得失敗
				throw new CoreException("getDownloadDto is null");
			}
			
			// ダウンロード済みzipと解凍用zipのパスを取得
			String zipNormalFilePath = "";
			String zipDownloadFilePath = "";
			// Which folder is used depends only on whether the directory name contains "filter".
			// The working copy takes a leading underscore, for example "_abc.zip" next to
			// "abc.zip".
			if (filterDto.directoryName.contains("filter")) {
				zipNormalFilePath = StorageUtil.getFiltersDir() + "/" + filterDto.directoryName + ".zip";
				zipDownloadFilePath = StorageUtil.getFiltersDir() + "/_" + filterDto.directoryName + ".zip";
			} else {
				zipNormalFilePath = StorageUtil.getWallpapersDir() + "/" + filterDto.directoryName + ".zip";
				zipDownloadFilePath = StorageUtil.getWallpapersDir() + "/_" + filterDto.directoryName + ".zip";
			}
				
			// ダウンロードしたzipと同じ場所にある解凍用zipにリネーム
			FileUtils.moveFile(zipNormalFilePath, zipDownloadFilePath);

			// 解凍サービス開始
			context.startService(FilterUnzipIntentService.createUnzipStartIntent(context, true, filterDto));
			
		} catch (CoreException e) {

			// エラーログ
			Logger.error(e);

			// ダウンロード実行完了
			Intent completeIntent = FilterUnzipIntentService.createUnzipStartIntent(context, false, filterDto);
			context.sendBroadcast(completeIntent);
		}
			finally {
				IoUtil.closeQuietly2((Closeable)null);
				
				IoUtil.closeDescriptor((ParcelFileDescriptor)null);
				
				// キャッシュ削除
				CameranApp.removeCached(downloadId);
			}

	}
}
