/*
 * Collects the phone number and carrier for an SNS account's phone check, then starts either an
 * SMS send or a voice-call (IVR) step. onCreateViewExec inflates the layout, and init builds the
 * country, carrier and phone rows inside a RoundTableView. The carrier row's text drives both the
 * next button's label in setButtonText and the branch taken in onClickExec. The next button stores
 * the entries in UserInfoManager and then opens SnsAccountAuthPhoneFragment for "au", or runs
 * requestSendSms, whose callback opens SnsAccountAuthSmsCodeFragment on success. An OK result from
 * either child screen closes this screen with RESULT_OK.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.util.UserUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundTableView;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.android.config.SendType;

/**
 * sns登録のSMS電話・国情報
 *
 */
public class SnsAccountAuthSmsFragment extends CommonFragment implements RoundTableView.OnCellClickListener {
	/**
	 * Log tag passed to every Logger call in this class.
	 */
	static final String TAG = SnsAccountAuthSmsFragment.class.getSimpleName();

	// 引数―呼び出し元
	public static final String SRC_VIEW = "src_view";
	/** 呼び出し元 アカウント設定 */
	public static final int SIGN_UP = 0;
	/** 呼び出し元 設定 */
	public static final int SETTING = 1;

	/** 呼び出し元 */
	int mSrcView = 0;

	ApiRequestSnsAuthSmsSendTask mSmsSendTask;
	/**
	 * Assigned in init and read by onClickExec, so a click is only handled correctly after init
	 * has run.
	 */
	private EditText phoneNumberText;

    /** 配信国選択 */
    private TextView countryTextView;
    /** SIM : 利用キャリア */
    TextView carrierTextView;
    /**
     * Refers to the same next_button view that init also holds as okButton; setButtonText changes
     * its label.
     */
    private TextView buttonTextView;

	/**
	 * Tags compared in onCellClick to route row taps; init sets the carrier tag only on devices
	 * that DeviceUtil reports as not au.
	 */
	private static final String VIEWTAG_SELECT_COUNTRY = "select_country";
	private static final String VIEWTAG_SELECT_CARRIER = "select_carrier";

	/**
	 * All setup happens in onCreateViewExec, so nothing is needed at creation time.
	 */
	@Override
	protected void onCreateExec(Bundle savedInstanceState) {

	}

    /** キャリアのリスト */
    private ArrayList<String> getCarriers()
    {
        // Fixed choices for the carrier dialog; the "au" entry matches the exact literal checked
        // in setButtonText and onClickExec, so picking it switches to the IVR flow.
        ArrayList<String> carriers = new ArrayList<String>();

        carriers.add( "au" );
        carriers.add("docomo");
        carriers.add("softbank");
        carriers.add("other");

        return carriers;
    }

    /**
     * Gives Japan's name in the default locale's language; onClickExec stores this text and later
     * reads it back as a Locale through findLocaleDisplayCountry.
     */
    private String getSelectedCountry()
    {
        return Locale.JAPAN.getDisplayCountry() ;
    }


	/**
	 * Adds the rows in the order country, carrier, phone, which sets their positions in the table;
	 * view must already be inflated because next_button and formContainer are looked up in it.
	 */
	@SuppressLint("CutPasteId")
	private void init(View view, LayoutInflater inflater) throws calvizo.core.exception.CoreException {

		Context context = getActivityNotNull().getApplicationContext();
		UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull().getApplicationContext());
		ArrayList<View> list = new ArrayList<View>();

		// 国選択
		{
			View v = inflater.inflate(R.layout.cameran_row_view_common_text, null);
			countryTextView = (TextView) ViewUtil.findViewById(v, R.id.text);
			countryTextView.setText( getSelectedCountry()  );
			list.add(v);

		}

        // 利用キャリア
		{
			View v = inflater.inflate(R.layout.cameran_row_view_common_text, null);
			carrierTextView = (TextView) ViewUtil.findViewById(v, R.id.text);
            String carrierName = userInfoManager.getCarrierName();
            carrierName = calvizo.core.http.StringUtils.isEmpty(carrierName) ? DeviceUtil.getSelectedCarrierName(context) : carrierName ;
			carrierTextView.setText(carrierName);
            userInfoManager.setCarrierName( carrierName );

			// au 以外の端末ではキャリアを選択可能にする
			if (!DeviceUtil.isCarrierAu(context)) {
				// Without this tag, a tap on the carrier row of an au device falls to the
				// unknown-tag warning in onCellClick.
				v.setTag(VIEWTAG_SELECT_CARRIER);
				ViewUtil.findViewById(v, R.id.arrow).setVisibility(View.VISIBLE);
			}
			list.add(v);
		}

		// 電話番号
		{
			View v = inflater.inflate(R.layout.cameran_row_view_common_edittext, null);
			phoneNumberText = (EditText) ViewUtil.findViewById(v, R.id.edittext);
			phoneNumberText.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneNumberText.setHint(R.string.register_user_input_for_tell);
			list.add(v);

            // Starts disabled; the watcher below enables it for any non-empty text.
            Button okButton = (Button) ViewUtil.findViewById(view, R.id.next_button);
            okButton.setEnabled( false );
			phoneNumberText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
                    okButton.setEnabled(  !TextUtils.isEmpty( s ) ) ;
				}
			});

            // Runs after the watcher is attached, so filling in a saved number fires
            // afterTextChanged and enables the button.
            if ( calvizo.core.http.StringUtils.isNotEmpty( userInfoManager.getSelfPhoneNo() ) )
            {
                phoneNumberText.setText(userInfoManager.getSelfPhoneNo());
            }
		}

		LinearLayout formContainer = (LinearLayout) ViewUtil.findViewById(view, R.id.formContainer);
		// Clearing first keeps a re-created view from stacking a second table.
		ViewUtil.removeAllViews(formContainer);

		RoundTableView agreeRoundTableView = new RoundTableView(context, list, this, TABLE_VIEW_MARGIN, 0L);
		formContainer.addView(agreeRoundTableView);

        ViewUtil.findViewById(view, R.id.prev_button).setOnClickListener(this);

        buttonTextView = (TextView) ViewUtil.findViewById(view, R.id.next_button);
		buttonTextView.setOnClickListener(this);
        // Called only after both carrierTextView and buttonTextView are set, so the first label
        // reflects the initial carrier.
        setButtonText();

	}

	private static final int TABLE_VIEW_MARGIN = 10;

	/**
	 * Receives the result of UserUtil.requestSendSms; it is also where the progress shown by
	 * requestSendSms is hidden if the send does not succeed.
	 */
	AsyncTaskCallback<ApiResponseSnsAuthSmsSendDto> mSmsSendTaskCallback = new AsyncTaskCallback<ApiResponseSnsAuthSmsSendDto>() {

		@Override
		public void onSuccess(ApiResponseSnsAuthSmsSendDto result) {
			if (ConfigUtil.isDebug()) {
				if (getActivity() != null) {
					if (result.isAnyError()) {
						ToastUtil.showToast(getActivity(), result.code + "\n" + result.mes);
					}
				}
			}

            // SMS送信成功 : 認証コード入力画面へ / エラー : プログレス非表示
            if (result.isSuccess()) {
                // The SEND_AUTH_SNS request code is what onFragmentResult checks to close this
                // screen when the code screen returns OK.
                nextFragmentForResult(new SnsAccountAuthSmsCodeFragment(),
                        SendType.SEND_AUTH_SNS.ordinal());
            } else {
                dismissProgress();
            }
		}

		@Override
		public void onFailed(calvizo.core.exception.CoreException e) {
			// getActivity can be null once the fragment is detached, so the toast is skipped then;
			// progress is dismissed either way.
			if (getActivity() != null) {
                ToastUtil.showToast(getActivity(), "failed");
            }

			dismissProgress();
		}

	};

	/**
	 * Shows progress on the calling thread, then does the UserInfoManager lookup and send request
	 * on a new thread.
	 */
	private void requestSendSms( final String phone , final Locale countryLocale ) {

        showProgress();

		// Created on the calling thread so the posted dismissProgress runs back on that thread's
		// looper.
		Handler handler = new Handler();
		Thread thread = new Thread( new Runnable() {
			@Override
			public void run() {
                // If the activity is already gone, progress is hidden through the handler and no
                // request is made.
                if( findActivity() == null )
                {
                    handler.post( new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    } );
                    return ;
                }
                UserInfoManager userInfoManager = null;
				try {
					userInfoManager = UserInfoManager.getInstance(findActivity().getApplicationContext());
				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
				}

                if (userInfoManager == null) {
                    return;
                }

				// Sends language and country codes taken from the Locale; for Locale.JAPAN that is
				// "ja" and "JP".
				UserUtil.requestSendSms( mSmsSendTaskCallback , phone , countryLocale.getLanguage(), countryLocale.getCountry() );
			}
		});
        thread.start();
	}

	/**
	 * Does nothing until init has assigned both views; "au" gives the IVR label, any other carrier
	 * the SMS label.
	 */
	final void setButtonText() {

        if  ( buttonTextView != null && carrierTextView != null )
        {
            boolean isAu = "au".equals( carrierTextView.getText().toString() );
            buttonTextView.setText( isAu ? R.string.send_ivr_auth : R.string.send_sms_auth );
        }
	}

    private void showSelectCarrierDialog() {
        // The dialog's which index maps straight back into this array.
        final String [] str = getCarriers().toArray(new String[]{});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityNotNull());
        builder.setTitle(getStringSafety(R.string.register_user_select_carrier_alert_message));
        builder.setItems( str , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ConfigUtil.isDebug()) {
                    Toast.makeText(getActivity(), "id : " + which, Toast.LENGTH_SHORT).show();
                }

                if (carrierTextView != null) {
                    // Only the shown text changes here; onClickExec persists it through
                    // setCarrierName.
                    carrierTextView.setText(str[which]);
                    setButtonText();
                }
            }
        });
        AlertDialog ad = builder.create();
        DialogUtil.show(ad);
    }

	@Override
	public void onCellClick(ViewGroup parent, View view, int position, long id) {
		try {
			// Hides the keyboard before handling the tap, so a dialog is not opened under it.
			hideSoftInput();

			String tagStr = (String) view.getTag();
			if (VIEWTAG_SELECT_COUNTRY.equals(tagStr)) {
				// 国選択 : 現時点では何もしない
			} else if (VIEWTAG_SELECT_CARRIER.equals(tagStr)) {
                boolean isAu = carrierTextView != null && "au".equals( carrierTextView.getText().toString() );
				// The dialog is suppressed only when the device is au and the shown carrier is
				// "au"; otherwise it opens.
				if (!(DeviceUtil.isCarrierAu(getActivityNotNull().getApplicationContext())) || !isAu  ) {
					// 利用キャリア : 選択
                    showSelectCarrierDialog();
				}
			} else {
				Logger.warn(TAG, "onCellClick unknown viewtag:%s", tagStr);
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

    @Override
	protected void onClickExec(View v) {
		int viewId = v.getId();
		switch (viewId) {
            case R.id.prev_button: {
                prevFragment();

                break;
            }
			case R.id.next_button: {
				// Checks run in order: empty input, then ContactManager.isValidPhoneNumber, and
				// only a number that passes both reaches the send step.
				String phone = phoneNumberText.getText().toString();
				if (calvizo.core.http.StringUtils.isEmpty(phone)) {
					// 電話番号入力チェック
					ToastUtil.showToast(getActivity(), getStringSafety(R.string.register_user_input_for_tell));
				} else if (!ContactManager.isValidPhoneNumber(phone)) {
					// 電話番号入力チェック
					ToastUtil.showToast(getActivity(), getStringSafety(R.string.sns_account_set_auth_phone_invalid_phone_number));
				} else {
                    String country = countryTextView.getText().toString();
                    // The country text comes from getSelectedCountry, so this branch is reached
                    // only if that name is empty.
                    if ( calvizo.core.http.StringUtils.isEmpty( country ) )
                    {
                        // 国選択 ： 現時点では選べないようにしている
                        if ( ConfigUtil.isDebug() )
                        {
                            ToastUtil.showToast(getActivity(), "国を選択して下さい" );
                        }
                    }
                    else {
                        try {
                            UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull().getApplicationContext());
                            // All three values are stored before branching, so both flows and a
                            // later visit read the same entries.
                            userInfoManager.setSelfPhoneNo(phone);
                            userInfoManager.setLocaleDisplayCountry(country);
                            userInfoManager.setCarrierName(carrierTextView.getText().toString());

                            // The branch follows the carrier stored in UserInfoManager, which is
                            // taken from the text shown in carrierTextView just above, so a pick
                            // from the carrier dialog decides the flow and matches the button label.
                            if ("au".equals( userInfoManager.getCarrierName() ))
                            {
                                nextFragmentForResult(new SnsAccountAuthPhoneFragment(),
                                        SendType.SEND_AUTH_IVR.ordinal());
                                return;
                            }

                            // 選択した国の情報を利用
                            requestSendSms(userInfoManager.getSelfPhoneNo(), userInfoManager.findLocaleDisplayCountry());

                        } catch (calvizo.core.exception.CoreException e) {
                            Logger.logException(e);
                        }
                    }
				}
				break;
			}
			default:
				Logger.warn(TAG, "onClick unknown viewId:%d", viewId);
				break;
		}
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws calvizo.core.exception.CoreException {
		Logger.debug(TAG, "onCreateView");
		// A missing SRC_VIEW argument falls back to 0, the SIGN_UP value; getArguments must not be
		// null here.
		mSrcView = getArguments().getInt(SRC_VIEW, 0);
		View view = inflater.inflate(R.layout.cameran_sns_account_auth_sms, container, false);

		// init
		init(view, inflater);

		return view;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		Logger.verbose(TAG, "onFragmentResult requestCode=%d resultCode=%d data=%s", requestCode, resultCode, data);
		// Only RESULT_OK from the SMS-code or IVR screen closes this one; any other result leaves
		// it open.
		if ((requestCode == SendType.SEND_AUTH_SNS.ordinal()
				|| requestCode == SendType.SEND_AUTH_IVR.ordinal()) && resultCode == Activity.RESULT_OK) {
			// Sets the OK result before prevFragment, so the screen that opened this one sees
			// success when it returns.
			setResultCode(Activity.RESULT_OK);
			prevFragment();
			return;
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
		// Hides the tab widget on each resume, including on return from a child screen.
		dismissTabWidget();
	}

}
