/*
 * Shares content through a ShareHandler on a background thread, using the token given at
 * construction, then passes the share response to the listener on the main thread.
 */
package jp.co.solnevan.mtl.cameran.android.task.share;

import android.os.AsyncTask;

import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.ShareHandler;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsResponseShareDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

public class SnsShareTask extends AsyncTask<SnsRequestShareDto, Void, SnsResponseShareDto> {

	private ShareHandler service;
	private Callback<SnsResponseShareDto> listener;
	private String token;

	public SnsShareTask(ShareHandler service, Callback<SnsResponseShareDto> listener, String token) {
		this.service = service;
		this.listener = listener;
		this.token = token;
	}

	protected SnsResponseShareDto share(SnsRequestShareDto... params) {
		SnsResponseShareDto response = new SnsResponseShareDto();

		if (service instanceof FacebookManager) {
			// For a FacebookManager, the call sits in a loop whose bound allows a single attempt;
			// other handlers are called directly. In both cases only the first request is shared,
			// and the handler's response, which may be null, replaces the empty default.
			for (int i = 0; i < 1; i++) {
				response = service.share(params[0], token);
				if (response != null && (response.status == 1 || response.status == 4)) {
					break;
				}
			}
		} else {
			response = service.share(params[0], token);
		}

		return response;
	}

	/**
	 * 戻り値を返却する(インタフェースを呼び出す)
	 *
	 * @param response
	 *            戻り値
	 */
	protected void deliverResult(SnsResponseShareDto response) {
		// The listener is called without a null check, so it must be set when the task is built.
		listener.onResult(response);
	}

	@Override
	protected SnsResponseShareDto doInBackground(SnsRequestShareDto... params) {
		return share(params);
	}

	@Override
	protected void onPostExecute(SnsResponseShareDto response) {
		deliverResult(response);
	}

}
