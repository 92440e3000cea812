/*
 * Handles the mail-address login response for SnsMailAddressLoginFragment. On success it stores
 * the response, persists the login, shows the completion message and starts the token repair. On
 * failure it passes the response to checkResponse.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class MailAddressLoginCallback implements Callback<ApiResponseMailAddressLoginDto> {
  final SnsMailAddressLoginFragment owner;

  MailAddressLoginCallback(SnsMailAddressLoginFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onResult(ApiResponseMailAddressLoginDto result) {
    owner.dismissProgress();
    // 失敗した場合も含め、結果が返ったらタスクを消す
    if (ApiBaseTask.isSuccess(result)) { // 成功
      try {
        // Assigned first because onLoginSuccess and startTokenLogin both read owner.loginResponse.
        owner.loginResponse = result;
        owner.onLoginSuccess();
        LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_comp_login);
        
        owner.hideHeaderProgress();
        owner.startTokenLogin(owner.loginResponse.token);
      }
      catch (CoreException e) {
        Logger.logError(e);
      }
    }
    else { // 失敗
      owner.checkResponse(result);
    }
    // This sits outside the try, so the task field is cleared even when a success step throws, and
    // the fragment's login guard lets a new request start.
    owner.mailAddressLoginTask = null;
  }
}
