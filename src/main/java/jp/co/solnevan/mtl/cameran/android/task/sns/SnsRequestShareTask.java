/*
 * Runs a share through the given AbstractSnsManager off the UI thread and passes the resulting
 * SnsResponseShareDto to the callback. The manager, callback and image path are fixed in the
 * constructor, and the share request DTO arrives as the first execute argument.
 */
package jp.co.solnevan.mtl.cameran.android.task.sns;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;

public class SnsRequestShareTask extends AsyncTask<SnsRequestShareDto, Integer, SnsResponseShareDto> {
	
	/** Snsマネージャー */
	private AbstractSnsManager snsManager;
	/** 完了時のコールバック */
	private AsyncTaskCallback<SnsResponseShareDto> callback;
	/** アップロードする画像パス */
	private String filePath;
	
	public SnsRequestShareTask(AbstractSnsManager snsManager, AsyncTaskCallback<SnsResponseShareDto> callback, String filePath) {
		this.snsManager = snsManager;
		this.callback = callback;
		this.filePath = filePath;
	}
	
	@Override
	protected SnsResponseShareDto doInBackground(SnsRequestShareDto... params) {
		SnsResponseShareDto response = new SnsResponseShareDto();
		// With a loop bound of 1, a FacebookManager gets a single share attempt. A status of 1 or
		// 4 returns early, but any other result, null included, is returned after the loop as
		// well, so both branches return one share result.
		if(snsManager instanceof FacebookManager) {
			for(int i = 0; i < 1; i++) {
				response = snsManager.share(params[0], filePath);
				if(response != null && (response.status == 1 || response.status == 4)) {
					return response;
				}
			}
			return response;
		}
		else {
			response = snsManager.share(params[0], filePath);
			return response;
		}
	}
	
	@Override
	protected void onPostExecute(SnsResponseShareDto response) {
		// Runs on the UI thread, and the callback receives null if share returned null.
		callback.onFinishTask(response);
	}

}
