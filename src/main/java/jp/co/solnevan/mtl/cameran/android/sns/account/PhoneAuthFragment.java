/*
 * Runs phone-number verification by IVR call. setupViews shows the stored phone number and keeps
 * an E.164 form of it. The send button calls sendPhoneNumber, whose IvrPhoneSendTask result goes
 * to PhoneAuthSendCallback, which dials the number the server returned through callPhoneNumber.
 * When the call activity returns with request code 103, onActivityResult runs onLoginSuccess to
 * start IvrPhoneAuthTask with the same E.164 number. sendTask and authTask are each started only
 * while null, so repeated taps do not start a second request.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestIvrAuthPhoneNumberSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIvrAuthPhoneSendDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * IVR電話認証
 *
 */
public class PhoneAuthFragment extends CommonFragment {
	
	/** LOG_TAGs */
	private static final String TAG = PhoneAuthFragment.class.getSimpleName();
	/**
	 * Set in setupViews from the application context, and read for the stored phone number and the
	 * selected display country.
	 */
	UserInfoManager userSettings;
	
	// 電話番号
	private String number;
	private TextView number_view;
	/**
	 * Chosen by findLocaleByCountry in setupViews and used to turn the displayed number into the
	 * E.164 string kept in number; it is null when no available locale matches.
	 */
	private Locale locale;
	
	/**
	 * Linear search of the available locales for the first whose display country, in the default
	 * locale's language, equals country; e.g. "Japan" under an English default finds a locale for
	 * Japan. Several locales share a country, so array order decides which one is returned. A null
	 * country matches nothing and returns null.
	 */
	private Locale findLocaleByCountry(String country) {
		Locale[] locales = Locale.getAvailableLocales();
		for (Locale l : locales) {
			if (l.getDisplayCountry().equals(country)) {
				return l;
			}
		}
		return null;
	}
	
	/**
	 * Package-private so PhoneAuthSendCallback can reset it to null once a result arrives, which
	 * re-arms sendPhoneNumber.
	 */
	ApiBaseTask<ApiRequestIvrAuthPhoneNumberSendDto, ApiResponseIvrAuthPhoneSendDto> sendTask = null;
	private Callback<ApiResponseIvrAuthPhoneSendDto> sendCallback = new PhoneAuthSendCallback(this);
	
	/**
	 * Does nothing while a send request is outstanding. The request carries this.number, the E.164
	 * form set in setupViews, and is registered with addAsyncTask before it starts.
	 */
	private void sendPhoneNumber() {
		if (sendTask == null) {
			try {
				hideHeaderProgress();
				ApiRequestIvrAuthPhoneNumberSendDto dto = new ApiRequestIvrAuthPhoneNumberSendDto();
				dto.number = this.number;
				sendTask = new IvrPhoneSendTask(this, requireActivity(), sendCallback);
				sendTask.setTokenRequired(false);
				addAsyncTask(sendTask);
				sendTask.start(dto);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}
	
	private void setupViews(View v, LayoutInflater inflater) {
		try {
			Context context = requireActivity().getApplicationContext();
			userSettings = UserInfoManager.getInstance(context);
			
			// 編集項目セット・コンテンツ生成
			ArrayList<View> viewList = new ArrayList<View>();
			
			// メタデータ - 電話番号
			View menudata = inflater.inflate(R.layout.sns_menu_table_view_cell2, null);
			
			TextView name = (TextView) menudata.findViewById(R.id.title);
			name.setText(R.string.label_sns_account_auth_phone_number_send_title);
			this.number_view = (TextView) menudata.findViewById(R.id.body);
			String n = userSettings.getSnsSelfPhoneNo();
			this.number_view.setText(n);
			viewList.add(menudata);
			
			// 生成したコンテンツをAddする
			LinearLayout menudataLayout = (LinearLayout) v.findViewById(R.id.sns_account_auth_phone_linerlayout);
			// Existing children are cleared first so that recreating the view does not stack a
			// second table.
			ViewUtils.removeAllChildViews(menudataLayout);
			MenuTableView tableViews = new MenuTableView(context, viewList, null, 10, 0L);
			menudataLayout.addView(tableViews);
			
			// ヘッダ設定
			v.findViewById(R.id.sns_account_back_button).setOnClickListener(this);
			
			Button sendButton = (Button) v.findViewById(R.id.sns_account_auth_phone_send_button);
			sendButton.setOnClickListener(this);
			
			// The selected display country picks the locale used to format the stored number into
			// E.164. A CoreException anywhere in this block is swallowed, and number is then not
			// updated.
			this.locale = findLocaleByCountry(userSettings.getLocaleDisplayCountrySelect());
			this.number = ContactUtil.formatE164(n, this.locale);
		} catch(CoreException e) {
		}
	}
	
	/*
	 * 電話をかける
	 */
	void callPhoneNumber(String number) throws CoreException {
		// For the carrier that DeviceUtil.isAuCarrier detects, the first "+81" becomes "0", e.g.
		// "+8190..." turns into "090...". A CoreException propagates to the caller, which shows a
		// retry toast.
		boolean isAu = DeviceUtil.isAuCarrier(requireActivity().getApplicationContext());
		if (isAu) {
			// auの場合は国内形式の番号で発信する
			number = number.replaceFirst("\\+81", "0");
		}
		String tel = "tel:" + number;
		Logger.debug(TAG, "startIntentActionCall=%s isAu=%s", tel, isAu);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
		// 103 is the request code that onActivityResult matches to start the auth request once the
		// call activity returns.
		startActivityForResultSafe(intent, 103);
	}
	
	private ApiBaseTask<ApiRequestIvrAuthPhoneAuthDto, ApiResponseDto> authTask = null;
	Callback<ApiResponseDto> authCallback = new IvrAuthCallback(this);

	/**
	 * Starts the verification request with the same E.164 number that was sent, but only when no
	 * auth request exists yet. The optional carrier pause runs first, on the thread that called
	 * this.
	 */
	private void onLoginSuccess() {
		Logger.debug(TAG, "startAuthIvrNumberTask");
		if (authTask == null) {
			try {
				hideHeaderProgress();
				
				sleepIfAuCarrier();
				
				// 送信パラメータ
				ApiRequestIvrAuthPhoneAuthDto dto = new ApiRequestIvrAuthPhoneAuthDto();
				dto.number = this.number;
				authTask = new IvrPhoneAuthTask(this, requireActivity(), authCallback);
				authTask.setTokenRequired(false);
				addAsyncTask(authTask);
				authTask.start(dto);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}
	
	/**
	 * Blocks the calling thread for 2000 ms when DeviceUtil.isAuCarrier says so. A failed carrier
	 * check counts as not that carrier, and an interrupt just ends the wait early.
	 */
	private void sleepIfAuCarrier() {
		boolean isAuCarrier = false;
		try {
			isAuCarrier = DeviceUtil.isAuCarrier(requireActivity().getApplicationContext());
		} catch (CoreException e1) {
		}
		
		if (isAuCarrier) {
			// キャリアがauの場合はスリープを挟む
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
		}
	}
	
	//////////////////////////////////////
	/// 以下、Fragmentの標準メソッド一覧
	//////////////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info(TAG,  "onActivityResult requestCode=%d resultCode=%d data=%s", requestCode, resultCode, data);

		// Only request code 103 is handled, and resultCode is not checked, so returning from the
		// call with any result starts the auth request.
		switch (requestCode) {
		// 電話発信からの復帰
		case 103:
			onLoginSuccess();
			break;
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(TAG, "onCreateViewExec");
		View view = inflater.inflate(R.layout.sns_account_auth_phone_layout, container, false);
		// 初期化
		setupViews(view, inflater);
		return view;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
	}
	
	@Override
	protected void onViewReady(View v) {
		int viewId = v.getId();
		// The back and send buttons were given this fragment as their click listener in
		// setupViews; any other id is only logged.
		if (viewId == R.id.sns_account_back_button) {
			showErrorAndClose();
		} else if (viewId == R.id.sns_account_auth_phone_send_button) {
			sendPhoneNumber();
		} else {
			Logger.warn(TAG, "onClick unknown viewId:%d", viewId);
		}
	}

	@Override
	public void onPause() {
		Logger.info(TAG, "onPause");
		super.onPause();
		// The tab bar is shown again on pause and hidden on resume, so it stays hidden only while
		// this screen is in front.
		showTabBar();
	}

	@Override
	public void onResume() {
		Logger.info(TAG, "onResume");
		super.onResume();
		hideTabBar();
	}
}
