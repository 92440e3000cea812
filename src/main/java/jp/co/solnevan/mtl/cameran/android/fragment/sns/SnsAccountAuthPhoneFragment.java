/*
 * Verifies the user's phone number through a voice call. init shows the stored number in a one-row
 * RoundTableView, formats it with the Locale whose display country matches the stored name, and
 * keeps the result in mPhoneNumber. The call button asks the server for a number to dial. Its
 * callback dials that number with ACTION_CALL under request code 103, and when that activity
 * returns, onActivityResult sends mPhoneNumber for checking. A successful check sets RESULT_OK and
 * closes the screen.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneNumberSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIvrAuthPhoneSendDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.task.AsyncTaskResult;
import calvizo.core.exception.CoreException;

/**
 * SNS認証 電話番号認証画面
 * 
 */
public class SnsAccountAuthPhoneFragment extends CommonFragment {

	private static final String TAG = SnsAccountAuthPhoneFragment.class.getSimpleName();

	/* テーブル外側のマージン */
	private static final int TABLE_VIEW_MARGIN = 10;
	
	UserInfoManager mUserInfo;
	private TextView phoneNoTextView;
	private Locale mLocale;
	private String mPhoneNumber;
	
	ApiRequestCommonTask<ApiRequestIvrAuthPhoneNumberSendDto, ApiResponseIvrAuthPhoneSendDto> mGetIvrNumberTask = null;
	private ApiRequestCommonTask<ApiRequestIvrAuthPhoneAuthDto, ApiResponseDto> mAuthIvrTask = null;
	
	/**
	 * 表示名から国名を返却
	 * @param displayCountry
	 * @return
	 */
	private Locale display2Local(String displayCountry) {
	
		// Scans the available locales and returns the first whose country name, in the default
		// display language, equals the argument, or null if none matches; when several locales
		// share a country, array order decides which is returned.
		Locale []array = Locale.getAvailableLocales();
		int length = array.length;
		for (int i = 0; i < length; i++) {
			Locale loc = array[i];
			
			if(loc.getDisplayCountry().equals(displayCountry)) {
				return loc;
			}
		}
		
		return null;
	}
	
	private void init(View parent, LayoutInflater inflater) {

		// Any exception of type CoreException is swallowed. mPhoneNumber may then stay null and be sent as-is
		// by both tasks.
		try {

			Context appContext = getActivityNotNull().getApplicationContext();

			// ユーザー情報のマネージャー
			mUserInfo = UserInfoManager.getInstance(appContext);

			//電話番号エリア
			ArrayList<View> vwList = new ArrayList<View>();
			
			// A single row, a label plus the number, is wrapped in a RoundTableView that uses
			// TABLE_VIEW_MARGIN as its outer margin.
			View item = inflater.inflate(R.layout.item_text_text_auth_phone_number, null);
			
			// 主項目名
			TextView textMain = (TextView) item.findViewById(R.id.textMain);        			   						
			textMain.setText(R.string.phone_auth_phone_number_title);
			
			//電話番号表示用
			phoneNoTextView = (TextView) item.findViewById(R.id.textRight);

			String phoneNo = mUserInfo.getSelfPhoneNo();
			phoneNoTextView.setText(phoneNo);

	   	    vwList.add(item);
	   	    
	   	    //ビューテーブルをリニアレイアウトに配置
			LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.linearLayout);
			
			// リニアレイアウトの中身を全て削除
			ViewUtil.removeAllViews(linearLayout);
			
			// 画面にテーブル生成
			linearLayout.addView(new RoundTableView(appContext, vwList, null, TABLE_VIEW_MARGIN, 0));

			// 戻るボタン
			ImageView btnBack = (ImageView) parent.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(this);
			
			// 電話をかけるボタン
			Button btnCallPhone = (Button) parent.findViewById(R.id.btnCallPhone);
			btnCallPhone.setOnClickListener(this);
			
    		// mLocale is null when no display name matches, and that null is passed on to the
    		// formatter.
    		mLocale = display2Local(mUserInfo.getLocaleDisplayCountry());
			mPhoneNumber = ContactManager.formatOutOfCountryCallingNumber(
					phoneNo, mLocale);
		} catch (CoreException e) {

		}

	}

	/**
	 * The task field is cleared first so the button can start a new request, then progress is
	 * closed before the reply is read.
	 */
	private AsyncTaskCallback<ApiResponseIvrAuthPhoneSendDto> mGetIvrNumberTaskCallback = new AsyncTaskCallback<ApiResponseIvrAuthPhoneSendDto>() {
		@Override
		public void onCallback(ApiResponseIvrAuthPhoneSendDto result, Exception e,
				AsyncTaskResult<ApiResponseIvrAuthPhoneSendDto> asyncTaskResult) {
			mGetIvrNumberTask = null;
			
			dismissProgress();
			if (!asyncTaskResult.isCancelled()) {
				boolean flg = (e == null && result != null);
				
				String errText = null;
				if(flg)
				{
					// A validCall of "E" marks a server refusal and gets its own message; an
					// exception or a null reply gets the generic one.
					if("E".equals(result.validCall)) {
						
						errText = getStringSafety(R.string.phone_auth_faild_to_get_number);
						flg = false;
					}
				}
				else
				{
					errText = getStringSafety(R.string.error_code_unknown);
				}
				
				if(flg) {
					
					// 取得した認証用の番号へ電話をかける
					try {
						// A CoreException while dialing is only logged, so no toast appears and
						// the check step never starts.
						startIntentActionCall(result.number);
					} catch (CoreException ce) {
						Logger.logException(ce);
					}
					
				} else {
					ToastUtil.showToast(getActivityNotNull(), errText);
				}
				
			}
		}
	};
	
	//端末から認証コールを取得し認証を行う
	private void startAuthIvrNumberTask() {
		
		Logger.debug(TAG, "startAuthIvrNumberTask");
		
		// Each task field is cleared when its request finishes, so a step cannot run twice at
		// the same time.
		if (mAuthIvrTask == null) {
			// Progress is shown first; then, on au devices, the calling thread sleeps 2000 ms
			// before the request is built, giving the network time to reconnect after the call.
			try {

				// 進捗ダイアログ表示
				showProgress();
				//再ネットワーク接続を待ち受ける au
				waitReconnectNetworkForAu();
				//ApiRequestデータ生成
				ApiRequestIvrAuthPhoneAuthDto reqDto = new ApiRequestIvrAuthPhoneAuthDto();

				//その時点で携帯電話からかける
				reqDto.number = mPhoneNumber;
				
				mAuthIvrTask = new ApiRequestCommonTask<ApiRequestIvrAuthPhoneAuthDto, ApiResponseDto>(
						getActivityNotNull(), mIvrAuthTaskCallback) {

					@Override
					protected Future<ApiResponseDto> futureTask() {
						return getApiHelper().requestIvrAuthPhoneAuth(getDtoPram());
					}

					@Override
					protected void successSessionTimeOut() {
					}

				};
			
				// ■Sessionが無いので強制的にfalse
				mAuthIvrTask.setExecTokenCheck(false);

				addTask(mAuthIvrTask);
				// Executes on the thread that called this method, which in the normal flow is
				// onActivityResult's thread.
				mAuthIvrTask.executeSafety(new ApiRequestIvrAuthPhoneAuthDto[] { reqDto });
				
			} catch (CoreException e) {

				Logger.logException(e);
			}
		}

	}
	
	AsyncTaskCallback<ApiResponseDto> mIvrAuthTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {
		@Override
		public void onCallback(ApiResponseDto result, Exception e,
				AsyncTaskResult<ApiResponseDto> asyncTaskResult) {
			// Only an exception or a null reply counts as failure; any non-null reply is taken as
			// completed verification, which returns RESULT_OK to the caller.
			mAuthIvrTask = null;

			// 認証完了のフラグ
			boolean flgComp = false;
			
			dismissProgress();

			if (!asyncTaskResult.isCancelled()) {
				boolean flg = (e == null && result != null);
				String errText = null;

				if (!flg) {
					errText = getStringSafety(R.string.phone_auth_faild);
				}

				if (errText != null) {
					ToastUtil.showToast(getActivityNotNull(), errText);
				} else {
					// 認証終了
					flgComp = true;
				}

				if (flgComp) {
					//成功時の処理	
					setResultCode(Activity.RESULT_OK);
					prevFragment();

				}
			}
		}
	};
	
	//IVR認証番号（AIにより認証コールがかかってくる）取得
	private void startGetIvrNumberTask(){
		
		if(mGetIvrNumberTask == null) {
			
			try {
				
				// 進捗ダイアログ表示
				showProgress();
				
				ApiRequestIvrAuthPhoneNumberSendDto reqDto = new ApiRequestIvrAuthPhoneNumberSendDto();
				//電話番号を送信
				reqDto.number = mPhoneNumber;
				
				mGetIvrNumberTask = new ApiRequestCommonTask<ApiRequestIvrAuthPhoneNumberSendDto, ApiResponseIvrAuthPhoneSendDto>(
						getActivityNotNull(), mGetIvrNumberTaskCallback) {

					@Override
					protected Future<ApiResponseIvrAuthPhoneSendDto> futureTask() {
						return getApiHelper().requestIvrAuthPhoneNumberSend(getDtoPram());
					}

					@Override
					protected void successSessionTimeOut() {
					}

				};
				// ■Sessionが無いので強制的にfalse
				mGetIvrNumberTask.setExecTokenCheck(false);
				addTask(mGetIvrNumberTask);
				mGetIvrNumberTask.executeSafety(new ApiRequestIvrAuthPhoneNumberSendDto[] { reqDto });
				
			} catch(CoreException e) {
				
				 Logger.logException(e);
			}
		}
	}
	
	//電話をかける RequestCode 103 認証コール取得は
	final void startIntentActionCall(String number) throws CoreException {
		
		//Au際のための番号変更機能
		boolean isCarrierAu = DeviceUtil.isCarrierAu(getActivityNotNull().getApplicationContext());
		
		if (isCarrierAu) {
			// On au devices the first "+81" becomes "0", so "+81312345678" is dialed as
			// "0312345678"; other numbers are unchanged.
			number = number.replaceFirst("\\+81", "0");
		}
		
		String call = "tel:" + number;
		Logger.debug(TAG, "startIntentActionCall=%s isAu=%s", call, isCarrierAu);

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(call));
		// Request code 103 is what onActivityResult waits for before it starts the check.
		startActivityForResultSafety(intent, 103);
	}
	
	private void waitReconnectNetworkForAu() {
		
		// A CoreException while reading the carrier is ignored and treated as not au, which skips
		// the wait.
		boolean isCarrierAu = false;
		try {
			isCarrierAu = DeviceUtil.isCarrierAu(getActivityNotNull().getApplicationContext());
		} catch (CoreException e) {
			
		}
		if (isCarrierAu) {
			
			// au、再接続待ち
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger.verbose(TAG, "onActivityResult requestCode=%d resultCode=%d data=%s", requestCode, resultCode, data);
		
		// The result code and data are not inspected; returning from the call is enough to trigger
		// the check.
		if (requestCode == 103) {
			// 認証コール取得してコールチェック
			startAuthIvrNumberTask();
		}
	}
	
	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Logger.verbose(TAG, "onCreateViewExec");
		
		View parent = inflater.inflate(R.layout.fragment_sns_phone_auth_ivr,
				container, false);
		init(parent, inflater);

		return parent;
	}

	@Override
	protected void onClickExec(View v) {

		// Back leaves without setting a result; only a successful check returns RESULT_OK.
		switch (v.getId()) {
		// Backボタン
		case R.id.btnBack:
			// 画面を戻す
			prevFragment();
			break;
			
		case R.id.btnCallPhone:
			startGetIvrNumberTask();
			break;

		default:
			Logger.warn(TAG, "onClick unknown viewId:%d", v.getId());
			break;
		}
	}

	// ==============================
	// ActivityBase support
	// ==============================

	@Override
	public void onResume() {
		Logger.verbose(TAG, "onResume");
		super.onResume();
		// The tab widget is hidden while this screen is in front and shown again on pause.
		dismissTabWidget();
	}

	@Override
	public void onPause() {
		Logger.verbose(TAG, "onPause");
		super.onPause();
		showTabWidget();
	}

}
