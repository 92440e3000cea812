/*
 * Handles the generated-email result: it clears the fragment's progress and its in-flight task,
 * and when owner.checkResponse returns false and the response carries an address, it opens a mail
 * composer addressed to it with the registration subject and body.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.content.Intent;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class GenerateEmailResponseHandler implements
  Callback<ApiResponseRIDDGenerateEmailDto> {

  final RiddEmailRegistFragment owner;

  GenerateEmailResponseHandler(RiddEmailRegistFragment fragment) {
    owner = fragment;
  }

  @Override
  public void onResult(ApiResponseRIDDGenerateEmailDto response) {

    // プログレス非表示
    owner.dismissProgress();
    // Clearing apiTask reopens the guard in requestGenerateEmail. It happens before the response
    // checks, so a failed response also lets the user try again.
    owner.apiTask = null;

    if (!owner.checkResponse(response)) {
      // A null or empty address composes no mail, and nothing else is shown from here.
      if (!TextUtils.isEmpty(response.tokenEmail)) {
        String toAddress = response.tokenEmail;
        String title = owner.getString(R.string.msg_register_mail_title);
        String body = owner.getString(R.string.msg_register_mail_body);
        Intent intent = MailUtils.createMailIntent(toAddress, title, body);
        owner.startActivity(intent);
      }
    }
  }

}
