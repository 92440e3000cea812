/*
 * Screen where the user asks for a registration mail address. A tap on the mail button builds a
 * request from the RIDD email info and the account, then runs GenerateEmailApiTask, and
 * GenerateEmailResponseHandler opens a mail composer with the returned address. The apiTask field
 * links them: it is set when a request starts and cleared when the result arrives, so only one
 * request is in flight. On resume, setProcessing(true) enables the host's back key and the
 * keyboard is hidden after a post; on pause, setProcessing(false) disables the back key.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDGenerateEmailDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.view.AgreementAndPrivacyPolicyTextView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * メール登録フラグメント
 */
public class RiddEmailRegistFragment extends RiddRegistBaseFragment {

  private final String TAG = RiddEmailRegistFragment.class.getSimpleName();

  AgreementAndPrivacyPolicyTextView agreementTextView;

  /**
   * Non-null while a generate-email request is running; GenerateEmailResponseHandler resets it to
   * null.
   */
  ApiBaseTask<ApiRequestRIDDGenerateEmailDto, ApiResponseRIDDGenerateEmailDto> apiTask;

  /**
   * 登録用メールアドレス生成APIを呼ぶ
   */
  private void requestGenerateEmail() {
    // Drops taps while a request is outstanding, so repeated taps send a single request.
    if (apiTask != null) {
      return;
    }

    RIDDEmailDto accountDto = getEmailDto();
    // Null outside the RIDD registration activity, so no request is sent there.
    if (accountDto == null) {
      return;
    }

    try {
      FragmentActivity activity = requireActivity();
      Context context = activity.getApplicationContext();

      hideHeaderProgress();

      // 計測
      sendTrackingEvent(300040);

      ApiRequestRIDDGenerateEmailDto request = new ApiRequestRIDDGenerateEmailDto();
      request.token = getAccountId();
      request.locale = DeviceUtil.getLocale(context).toString();
      request.shopUserIdentifier = accountDto.shopUserIdentifier;
      request.productId = accountDto.productIdentifier;

      // API送信
      apiTask = new GenerateEmailApiTask(this, requireActivity(), new GenerateEmailResponseHandler(
          this));
      addAsyncTask(apiTask);
      // The request is wrapped in an array of its own concrete type because GenerateEmailApiTask
      // casts the array to that type.
      apiTask.start(new ApiRequestRIDDGenerateEmailDto[] { request });
    } catch (CoreException e) {
      // If requireActivity throws, apiTask has not been assigned yet, so a later tap can still
      // start a request.
      dismissProgress();
      Logger.logException(e);
    }
  }

  private void hideKeyboardDelayed() {
    FragmentActivity activity;
    try {
      activity = requireActivity();
    } catch (CoreException e) {
      Logger.logException(e);
      return;
    }
    // The window is set to keep the soft keyboard hidden, and the explicit hide is posted so that
    // it runs once the view is attached and has a window token.
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // agreementTextView is assigned in createContentView, so this must run after the view is
    // created, as it does from onResume.
    agreementTextView.post(new ShowKeyboardRunnable(this, activity));
  }

  @SuppressLint("InflateParams")
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    Logger.debug(TAG, "onCreateViewExec");
    View view = inflater.inflate(R.layout.sns_ridd_regist_mail_layout, null, false);
    view.findViewById(R.id.sns_ridd_regist_mail_back_button).setOnClickListener(this);
    view.findViewById(R.id.sns_ridd_regist_mail_button).setOnClickListener(this);
    agreementTextView = (AgreementAndPrivacyPolicyTextView) view.findViewById(
        R.id.sns_ridd_regist_mail_agreement_textview);
    agreementTextView.setFragment(this);
    view.findViewById(R.id.sns_ridd_regist_mail_not_reach_link).setOnClickListener(this);
    return view;
  }

  @Override
  protected void onInitView(Bundle savedInstanceState) {
    sendTrackingEvent(300030);
  }

  @Override
  protected void onViewReady(View view) throws CoreException {
    Logger.debug(TAG, "onClickExec");
    // Dispatches clicks on the three views wired in createContentView.
    switch (view.getId()) {
      case R.id.sns_ridd_regist_mail_back_button: {
        finishActivity();
        break;
      }
      case R.id.sns_ridd_regist_mail_button: {
        // The request is issued only when the host is RIDDRegistFragmentActivity.
        if (isRiddRegistActivity(getActivity())) {
          requestGenerateEmail();
        }
        break;
      }
      case R.id.sns_ridd_regist_mail_not_reach_link: {
        // WebViewで開く
        FragmentActivity activity = getActivity();
        if (activity != null) {
          // The page's locale query takes the device language code.
          String url = "http://app.example/"
              + String.format("applicant_guidelines/can-not-receive.html?locale=%s",
                  DeviceUtil.getLanguageCode(activity));
          Intent intent = WebViewBaseActivity.createIntent(activity, 0, url, "", 3);
          startActivitySafe(intent);
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  public void onPause() {
    // Runs before the base pause and passes false, which disables the host's back key while this
    // screen is paused.
    setProcessing(false);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs after the base resume: it re-enables the host's back key and schedules the keyboard
    // hide.
    setProcessing(true);
    hideKeyboardDelayed();
  }

}
