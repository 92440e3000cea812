/*
 * Sends the entered SMS code for verification. It pairs runner.value with the auth key saved in
 * UserInfoManager, starts an SmsAuthTask that reports to the owner's authCallback without a token,
 * and stores the task in owner.smsAuthApi.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsAuthDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class SmsAuthRequestRunnable implements Runnable {
	final SmsAuthRunnable runner;
	
	SmsAuthRequestRunnable(SmsAuthRunnable r) {
		runner = r;
	}

	@Override
	public void run() {
		try {
			UserInfoManager mgr = UserInfoManager.getInstance(runner.owner.requireActivity().getApplicationContext());
			// 送信パラメータ
			ApiRequestSnsAuthSmsAuthDto dto = new ApiRequestSnsAuthSmsAuthDto();
			// 管理番号
			dto.authKey = mgr.getSnsAuthSmsAuthkey();
			// 認証コード
			dto.authCode = runner.value;
			runner.owner.smsAuthApi = new SmsAuthTask(this, runner.owner.requireActivity(), runner.owner.authCallback);
			runner.owner.addAsyncTask(runner.owner.smsAuthApi);
			runner.owner.smsAuthApi.setTokenRequired(false);
			runner.owner.smsAuthApi.start(dto);
			// Counts every request that was started, before its result is known; a CoreException
			// earlier in the block skips the increment.
			runner.owner.failCount++;
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

}
