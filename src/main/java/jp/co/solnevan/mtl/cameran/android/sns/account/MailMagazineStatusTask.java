/*
 * Background API task that fetches the mail-magazine status through
 * CameranApiClient.getRiddMailMagazineStatus and hands the response to its callback. It sends only
 * params[0], so the caller must start it with one request; starting it with none would throw
 * ArrayIndexOutOfBoundsException in the background.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class MailMagazineStatusTask extends
		ApiBaseTask<ApiRequestRIDDMailMagazineStatusDto, ApiResponseRIDDMailMagazineStatusDto> {
	final SnsSettingsAccountMenuFragment fragment;
	MailMagazineStatusTask(SnsSettingsAccountMenuFragment fragment, Context context,
			Callback callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	@Override
	protected ApiResponseRIDDMailMagazineStatusDto doRequest(
			ApiRequestRIDDMailMagazineStatusDto... params) {
		return CameranApiClient.getRiddMailMagazineStatus(params[0]);
	}
}
