/*
 * Shared base for the RIDD registration screens. It reads the user status and the email
 * registration info from the hosting RIDDRegistFragmentActivity and returns null for both under
 * any other host. It also gives the subclasses and response handlers helpers for tracking,
 * successful completion, error exit and the processing flag.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.ridd.RIDDRegistFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * RIDD登録Baseフラグメント
 */
public abstract class RiddRegistBaseFragment extends CommonFragment {

  /**
   * RIDD登録アクティビティであるかを判別する.
   */
  protected boolean isRiddRegistActivity(Activity activity) {
    // False for null and for any other activity type; getUserStatus and getEmailDto check this
    // before they cast.
    return activity != null && activity instanceof RIDDRegistFragmentActivity;
  }

  /**
   * ユーザ状態を取得する.<br>
   * RIDD登録アクティビティ以外ではnull
   * 
   * @return ユーザ状態
   */
  protected ApiResponseRIDDUserStatusDto getUserStatus() {
    FragmentActivity activity = getActivity();
    if (isRiddRegistActivity(activity)) {
      RIDDRegistFragmentActivity registActivity = (RIDDRegistFragmentActivity) activity;
      return registActivity.getUserStatus();
    }
    return null;
  }

  /**
   * 計測イベントを送る
   */
  protected void sendTrackingEvent(int code) {
    FragmentActivity activity = getActivity();
    // Nothing is sent while the fragment is detached and getActivity returns null.
    if (activity != null) {
      // Starts from the UserLogHelper user parameters. The shop user identifier is added as
      // target_id only when email info exists, so events from outside the registration activity
      // carry no target.
      LinkedHashMap<LogParam, String> params = UserLogHelper.getUserParams(activity.getApplicationContext());
      RIDDEmailDto accountDto = getEmailDto();
      if (accountDto != null) {
        params.put(LogParam.target_id, accountDto.shopUserIdentifier);
      }
      EventTracker.trackEventWithOptions(getActivity(), code, params);
    }
  }

  /**
   * メール登録情報を取得する.<br>
   * RIDD登録アクティビティ以外ではnull
   */
  protected RIDDEmailDto getEmailDto() {
    FragmentActivity activity = getActivity();
    if (isRiddRegistActivity(activity)) {
      RIDDRegistFragmentActivity registActivity = (RIDDRegistFragmentActivity) activity;
      return registActivity.getEmailDto();
    } else {
      return null;
    }
  }

  /**
   * RIDDアカウント登録成功後の処理
   * 
   * @return true:正常処理された false:処理エラー
   */
  protected boolean onFacebookOAuthSuccess() {
    boolean result;
    try {
      FragmentActivity activity = requireActivity();
      RIDDEmailDto emailDto = getEmailDto();
      // The identifiers are stored only when the email info has a non-empty token; either way the
      // activity then finishes with RESULT_OK.
      if (emailDto != null && !TextUtils.isEmpty(emailDto.token)) {
        UserInfoManager manager = UserInfoManager.getInstance(activity);
        manager.setRiddSubscriptionShopUserIdentifier(emailDto.shopUserIdentifier);
        manager.setRwdSubscriptionProductIdentifier(emailDto.productIdentifier);
      }
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
      result = true;
    } catch (CoreException e) {
      // Returns false only when no activity is attached, in which case nothing is stored and no
      // result is set.
      Logger.logException(e);
      result = false;
    }
    return result;
  }

  /**
   * エラーメッセージ表示して閉じる
   */
  protected void showErrorAndFinish() {
    try {
      FragmentActivity activity = requireActivity();
      LayoutUtil.setContentLayoutByName(activity, "エラーが発生しました。もう一度お試しください。");
      activity.finish();
    } catch (CoreException e) {
      // With no attached activity, nothing is shown and the exception is only logged.
      Logger.logException(e);
    }
  }

  /**
   * 処理中かをセットする
   */
  public void setProcessing(boolean isInProgress) {
    // The flag goes straight to setBackKeyEnabled, so true enables the host's back key and false
    // disables it. A host that is not RIDDRegistFragmentActivity throws ClassCastException, which
    // is not caught here.
    try {
      ((RIDDRegistFragmentActivity) requireActivity()).setBackKeyEnabled(isInProgress);
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

}
