/*
 * Screen where the user enters a phone number to request authentication. setupViews builds a table
 * of country, carrier and phone-number cells, prefilled from saved preferences. On auth, the input
 * is validated and saved. If the saved carrier is "au", PhoneAuthFragment is pushed; otherwise
 * startAuth sends an SMS request through a worker thread, a handler post and SmsSendCallback.
 * Helper classes in this package read and write the package-private fields, and a RESULT_OK from a
 * pushed screen closes this one too.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SendType;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * 電話番号を認証する画面.
 */
public class SnsAuthSmsFragment extends CommonFragment implements
		OnOptionSelectedListener {

	static final String TAG = SnsAuthSmsFragment.class.getSimpleName();

	private TextView titleView;

	/**
	 * Latest SMS send task, assigned by AuthTaskStarter on the handler thread.
	 */
	SnsAuthSmsSendTask authTask;

	private TextView authActionView;

	/**
	 * Taken from the src_view argument, default 0; SmsSendCallback tracks an event only when it is
	 * 1.
	 */
	int srcView;

	Callback<ApiResponseSnsAuthSmsSendDto> smsSendCallback = new SmsSendCallback(this);

	private EditText phoneEditText;

	/**
	 * The carrier cell shows the saved carrier, or the device's carrier when none is saved, and
	 * writes that value back. Only on a non-au device does the cell get the select_carrier tag and
	 * the arrow that onOptionSelected reacts to. onLoginSuccess runs last, once both views it
	 * needs exist.
	 */
	@SuppressLint("CutPasteId")
	private void setupViews(View contentView, LayoutInflater inflater)
			throws CoreException {

		Context appContext = requireActivity().getApplicationContext();
		UserInfoManager userInfoManager = UserInfoManager.getInstance(requireActivity().getApplicationContext());

		///////////////////
		// メニューテーブルの設定
		///////////////////
		ArrayList<View> menus = new ArrayList<View>();

        View menuCountry = inflater.inflate(
                R.layout.sns_menu_table_view_cell, null);
        this.titleView = (TextView) ViewUtils.findChildViewOrThrow(menuCountry,
                R.id.title);
        titleView.setText(getCountryName());
		menus.add(menuCountry);

		// 携帯キャリア

		// 選択済みのキャリア名があればそれを使う。なければ端末から取得した値を利用。
        View menuCarrier = inflater.inflate(
                R.layout.sns_menu_table_view_cell, null);
        this.carrierView = (TextView) ViewUtils.findChildViewOrThrow(
                menuCarrier, R.id.title);
        String carrierName = userInfoManager.getCarrierNameSelect();
        if (StringUtils.isEmpty(carrierName)) {
        	carrierName = DeviceUtil.getCarrierName(appContext);
        }
        carrierView.setText(carrierName);
        userInfoManager.setCarrierNameSelect(carrierName);

		//au以外の場合は選択可能
		if(!(DeviceUtil.isAuCarrier(appContext))){
			menuCarrier.setTag("select_carrier");
			ViewUtils.findChildViewOrThrow(menuCarrier,
					R.id.arrow).setVisibility(View.VISIBLE);
		}
        menus.add(menuCarrier);

		// 電話番号を入力するフィールド
		View menuPhoneNumber = inflater.inflate(
				R.layout.sns_menu_table_view_cell_edittext, null);
		this.phoneEditText = (EditText) ViewUtils.findChildViewOrThrow(
				menuPhoneNumber, R.id.edit_text);
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEditText.setHint(R.string.label_sns_account_auth_sms_number_hint);
        // The same view as authActionView below, looked up once as a Button for the watcher and
        // once as a TextView for the label.
        Button auth_button = (Button) ViewUtils.findChildViewOrThrow(contentView,
        		R.id.sns_auth_sms_auth_button);
        auth_button.setEnabled(false);

        phoneEditText.addTextChangedListener(new PhoneTextWatcher(this, auth_button));

        // The watcher is added before this prefill, so a saved number fires it and enables the
        // button.
        if(StringUtils.isNotEmpty(userInfoManager.getSnsSelfPhoneNo())){
        	phoneEditText.setText(userInfoManager.getSnsSelfPhoneNo());
        }

		menus.add(menuPhoneNumber);

		LinearLayout contentListGroup = (LinearLayout) ViewUtils
				.findChildViewOrThrow(contentView,
						R.id.sns_account_auth_sms_input_table_linerlayout);
		ViewUtils.removeAllChildViews(contentListGroup);
		contentListGroup.addView(new MenuTableView(appContext, menus, this, 10,
				0));

		ViewUtils.findChildViewOrThrow(contentView,
				R.id.sns_account_back_button).setOnClickListener(this);
		this.authActionView = (TextView) ViewUtils.findChildViewOrThrow(
				contentView, R.id.sns_auth_sms_auth_button);
		authActionView.setOnClickListener(this);
		onLoginSuccess();
	}

	/**
	 * 認証処理を開始する.
	 */
	private void startAuth(final String destNumber, final Locale locale) {
		// Handler() binds to the calling thread's looper. The new thread posts straight back
		// through it, so the task is built on this thread.
		hideHeaderProgress();
		final Handler handler = new Handler();
		final Thread t = new Thread(new AuthStartRunnable(this, handler, destNumber, locale));
		t.start();
	}

	/**
	 * Sets the auth button label from the carrier cell text: "au" gets the auth_retry_tel string
	 * and anything else the number-auth string. It does nothing until setupViews has assigned both
	 * views; CarrierSelectListener calls it after each pick.
	 */
	final void onLoginSuccess() {
		if(authActionView != null && carrierView!= null){
			boolean isAuCarrier = "au".equals(carrierView.getText().toString());
			if(isAuCarrier){
				authActionView.setText(R.string.label_sns_account_auth_sms_auth_retry_tel);
			}else{
				authActionView.setText(R.string.label_sns_account_auth_sms_number_auth);
			}

		}
	}

	/**
	 * Japan's name in the default locale, for example "Japan" on an English device.
	 */
	private String getCountryName() {
		return Locale.JAPAN.getDisplayCountry();
	}

	/**
	 * Fixed list for the carrier picker; its order defines the index that CarrierSelectListener
	 * receives.
	 */
	private ArrayList<String> getCarrierList() {
		ArrayList<String> ret = new ArrayList<String>();

		ret.add("au");
		ret.add("docomo");
		ret.add("softbank");
		ret.add("other");

		return ret;
	}

	private void showCarrierDialog() throws CoreException {
		ArrayList<String> carrierList = getCarrierList();
		final String[] carrierArray = carrierList
				.toArray(new String[carrierList.size()]);

		AlertDialog.Builder b = new AlertDialog.Builder(requireActivity());
		b.setTitle(getStringSafe(R.string.label_sns_account_auth_sms_select_carrier_title));
		b.setItems(carrierArray, new CarrierSelectListener(this, carrierArray));
		DialogHelper.show(b.create());
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
			throws CoreException {
		Logger.debug(TAG, "onCreateView");
		Bundle arguments = getArguments();
		srcView = arguments.getInt("src_view", 0);
		View contentView = inflater.inflate(R.layout.sns_account_auth_sms_layout, container, false);

		setupViews(contentView, inflater);

		return contentView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
	}

	/**
	 * Auth checks run in order: empty number, invalid format, then empty country. Each failure
	 * stops with a message, and the country message appears only in test mode. Valid input is
	 * saved as the self phone number and the country. A saved carrier of "au" pushes
	 * PhoneAuthFragment with SEND_AUTH_IVR; any other carrier calls startAuth with the locale
	 * looked up from the country. Example: an empty field shows the hint text as the error and
	 * saves nothing.
	 */
	@Override
	protected void onViewReady(View contentView) {

		int viewId = contentView.getId();

		switch (viewId) {
			// 戻る
			case R.id.sns_account_back_button:
				// 何もせず画面を閉じる
				showErrorAndClose();
				break;

			// 認証ボタン
			case R.id.sns_auth_sms_auth_button: {
				// 入力された携帯番号を取得
				String phoneNumber = phoneEditText.getText().toString();
				String countryName = titleView.getText().toString();

				// 入力チェック
				if (StringUtils.isEmpty(phoneNumber)) {
					// 未入力エラー
					LayoutUtil
							.setContentLayoutByName(
									getActivity(),
									getStringSafe(R.string.label_sns_account_auth_sms_number_hint));
					break;
				}

				if (!ContactUtil.isValidPhoneNumber(phoneNumber)) {
					// 形式エラー
					LayoutUtil
					.setContentLayoutByName(
							getActivity(),
							getStringSafe(R.string.msg_sns_account_phonenumber_invalid));
					break;
				}

				if (StringUtils.isEmpty(countryName)) {
					// 国名エラー
					if (FeatureFlags.isTestMode()) {
						LayoutUtil.setContentLayoutByName(getActivity(), "国を選択して下さい");
					}
					break;
				}

				try {
					UserInfoManager userInfoManager = UserInfoManager.getInstance(requireActivity()
							.getApplicationContext());
					userInfoManager
							.setSnsSelfPhoneNo(phoneNumber);
					userInfoManager
							.setLocaleDisplayCountrySelect(countryName);

					if("au".equals( userInfoManager.getCarrierNameSelect())) {

						pushFragmentWithCode(new PhoneAuthFragment(), SendType.SEND_AUTH_IVR.ordinal());

					} else {
						startAuth(userInfoManager.getSnsSelfPhoneNo(),
								userInfoManager.getLocaleByDisplayCountry());
					}

				} catch (CoreException e) {
					Logger.logException(e);
					// 設定保存処理で例外発生は何も通知しない
				}
				break;
			}

			default:
				Logger.warn(TAG, "onClick unknown viewId:%d", viewId);
		}

	}

	/**
	 * Hides the keyboard, then acts on the tapped cell's tag. select_country does nothing.
	 * select_carrier opens the picker unless the device is an au device and the cell reads "au". A
	 * null tag is mapped to an empty string, because switching on a null String throws
	 * NullPointerException.
	 */
	@Override
	public void onOptionSelected(ViewGroup parent, View view, int countInMenuTableView, long countInAllMenus) {
		try {

			hideKeyboard();

			String tag = (String) view.getTag();

			// A cell with no tag falls through to the unknown-tag warning.
			switch (tag != null ? tag : "") {
				case "select_country":
					break;

				case "select_carrier":
					//au以外の場合は選択
					boolean isAuCarrier = false;
					if(DeviceUtil.isAuCarrier(requireActivity().getApplicationContext()) && carrierView!= null){
						isAuCarrier = "au".equals(carrierView.getText().toString());
					}
					if(!isAuCarrier){
						showCarrierDialog();
					}
					break;

				default:
					Logger.warn(TAG, "onCellClick unknown viewtag:%s", tag);
			}

		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * When a screen pushed with SEND_AUTH_SNS or SEND_AUTH_IVR returns RESULT_OK, this screen also
	 * finishes with RESULT_OK, passing the success one level further back. Any other combination
	 * leaves the screen open.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode,
			Bundle extra) {
		Logger.info(TAG, "onFragmentResult requestCode=%d resultCode=%d data=%s",
				requestCode, resultCode, extra);
		if ((requestCode == SendType.SEND_AUTH_SNS.ordinal()
				|| requestCode == SendType.SEND_AUTH_IVR.ordinal() )
				&& resultCode == Activity.RESULT_OK) {

			// backボタンでもう１つ後ろの画面に戻る
			setRequestCode(Activity.RESULT_OK);
			showErrorAndClose();
		}
	}

	@Override
	public void onPause() {
		Logger.debug(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug(TAG, "onResume");
		super.onResume();
		hideTabBar();
	}

	/**
	 * Text view of the carrier cell, set in setupViews and changed by CarrierSelectListener. It is
	 * null until setup, which onLoginSuccess and onOptionSelected check for.
	 */
	TextView carrierView;


}
