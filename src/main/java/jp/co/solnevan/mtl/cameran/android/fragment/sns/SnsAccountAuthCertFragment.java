/*
 * Collects an SMS verification code and checks it with the server, with a resend path and a switch
 * to phone-call verification. Both network requests build their task on a worker thread, then post
 * executeSafety back through a Handler created on the clicking thread. The two callbacks turn
 * server error codes into a locked auth button, a 60-second resend wait, a lock dialog or a
 * RESULT_OK return. mRestWaitRetry is shared by the callbacks, the countdown and requestSendSms,
 * which refuses to send while it is above zero. A RESULT_OK from SnsAccountAuthPhoneFragment is
 * passed back the same way.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.Future;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SendType;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsAuthDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAuthSmsSendDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsAuthSmsSendTask;
import jp.co.solnevan.mtl.cameran.android.util.SnsUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ErrorDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.task.AsyncTaskResult;
import calvizo.core.exception.CoreException;

/**
 * SMS認証コード入力画面
 * 
 */
public class SnsAccountAuthCertFragment extends CommonFragment {

	static final String TAG = SnsAccountAuthCertFragment.class.getSimpleName();

	/** 再送信までの待ち時間(秒) */
	private static final int WAIT_RETRY_SEC = 60;
	/** 最大送信リトライ回数 */
	private static final int MAX_SEND_COUNT = 3;
	private static final String DIALOG_TAG_LOCK_AUTH = "lock_auth";

	/**
	 * Bound to the looper of the thread that constructs the fragment, so every countdown tick runs
	 * on that thread.
	 */
	final Handler mHandler = new Handler();

	/** 再認証リクエスト待ち時間 */
	int mRestWaitRetry = 0;

	/** 再送信待ち時間のカウントダウン(1秒毎) */
	private final Runnable mWaitCountDown = new Runnable() {
		@Override
		public void run() {
			// Each tick lowers the count by one and reschedules itself only while the count stays
			// positive, so a start value of 60 ends at zero after 60 ticks, about 60 seconds.
			if (mRestWaitRetry > 0) {
				mRestWaitRetry--;
				if (mRestWaitRetry > 0) {
					mHandler.postDelayed(this, 1000);
				}
			}
		}
	};

	/**
	 * Pending ticks are cancelled first so a second start cannot run two chains that would count
	 * down twice as fast; a zero or negative value starts nothing.
	 */
	private void startWaitCountDown() {
		mHandler.removeCallbacks(mWaitCountDown);
		if (mRestWaitRetry > 0) {
			mHandler.postDelayed(mWaitCountDown, 1000);
		}
	}
	/** 認証を試みた回数 */
	int mAuthCount = 0;

	/** 認証コードEdit */
	EditText certNoEditText;
	/** 送信リトライボタン */
	Button mBtnRetry;
	/** 認証ボタン */
	Button mBtnAuth;
	boolean mFlgUnlock = false;

	ApiRequestCommonTask<ApiRequestSnsAuthSmsAuthDto, ApiResponseDto> mSmsAuthTask;
	ApiRequestSnsAuthSmsSendTask mSmsSendTask;

	/**
	 * Handles the resend reply; the finally block dismisses the progress dialog even after the
	 * early return below.
	 */
	AsyncTaskCallback<ApiResponseSnsAuthSmsSendDto> mSmsSendTaskCallback = new AsyncTaskCallback<ApiResponseSnsAuthSmsSendDto>() {
		@Override
		public void onCallback(ApiResponseSnsAuthSmsSendDto result,
				Exception e, AsyncTaskResult<ApiResponseSnsAuthSmsSendDto> asyncTaskResult) {

			Logger.verbose(TAG, "mSmsSendTaskCallback");
			try {
				// A cancelled task skips all handling except dismissing progress.
				if (!asyncTaskResult.isCancelled()) {
					int errCode = asyncTaskResult.getHttpStatusCode();
					int httpStatus = 200;
					boolean flgCheck = false;
					String errText = null;

					// If the task reports an exception, nothing is shown beyond closing the
					// progress dialog.
					if (e == null) {
						// 通信ステータスコードが200以外の時
						if (errCode != httpStatus) {
							// A non-200 status leads to an unknown-error toast, unless the reply
							// also carries an error, which returns before the toast is reached.
							flgCheck = true;
							errText = getStringSafety(R.string.error_code_unknown);
						}

						// 送信回数制約
						if (result.error != null) {

							// A restNumber of 0 locks the auth button; a positive restNumber
							// starts the countdown from the server's restWaitSec, so restWaitSec
							// 30 blocks resend for 30 seconds.
							switch (result.error.code) {
							case ErrorDto.ERROR_SNS_AUTH_COUNT:
								// 例外エラーではなくリトライ回数制約
								if (result.restNumber == 0) {
									// ロック
									mBtnAuth.setEnabled(false);

								}
								// リトライ回数表示
								if (result.restNumber > 0) {
									mRestWaitRetry = result.restWaitSec;
									startWaitCountDown();
								}
								break;
							// The number is treated as already verified, and the screen returns
							// RESULT_OK to the previous fragment.
							case ErrorDto.ERROR_SNS_AUTH_PHONE_EXIST:
								// 登録時の電話番号が同一とみなされるケース
								setResultCode(Activity.RESULT_OK);
								prevFragment();
							}

							// Callback処理は無し
							return;
						}
					}

					if (flgCheck) {
						ToastUtil.showToast(getActivity(), errText);
					}

				}

			} finally {
				dismissProgress();
			}
		}
	};

	/**
	 * Handles the code check reply; a 200 reply without an error changes nothing on screen besides
	 * closing progress.
	 */
	AsyncTaskCallback<ApiResponseDto> mSmsAuthTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {
		@Override
		public void onCallback(ApiResponseDto result, Exception e,
				AsyncTaskResult<ApiResponseDto> asyncTaskResult) {

			Logger.verbose(TAG, "mSmsAuthTaskCallback");
			try {
				if (!asyncTaskResult.isCancelled()) {
					int errCode = asyncTaskResult.getHttpStatusCode();
					int httpStatus = 200;
					boolean flgCheck = false;
					String errText = null;

					if (e == null) {
						// 通信ステータスコードが200以外の時
						if (errCode != httpStatus) {
							flgCheck = true;
							errText = getStringSafety(R.string.error_code_unknown);
						}

						// 送信回数制約
						if (result.error != null) {

							switch (result.error.code) {
							case ErrorDto.ERROR_SNS_AUTH_ERR:
								// エラー表示して処理はしない
								flgCheck = true;
								// The server's own message is shown, and each such failure counts
								// toward the attempt limit.
								errText = result.error.message;

								// 認証リトライ回数合算
								mAuthCount++;
								// 最大回数リトライ超えた場合ロック
								if (mAuthCount >= MAX_SEND_COUNT) {
									// MAX_SEND_COUNT, 3, limits failed code attempts here: after
									// the third failure mAuthCount reaches 3 and the button is
									// disabled, though typing in the field enables it again
									// through afterTextChanged.
									mBtnAuth.setEnabled(false);

								}

								break;
							case ErrorDto.ERROR_SNS_AUTH_COUNT:

								// 再送信までの待ち時間
								mRestWaitRetry = WAIT_RETRY_SEC;
								// The wait is fixed at WAIT_RETRY_SEC, 60 seconds, then the lock
								// dialog appears; returning here skips the toast but still runs
								// the finally block.
								startWaitCountDown();

								// 忘れのためログイン処理と同様のロック処理
								Dialog dialog = createSmsAuthLockDialog();

								// createSmsAuthLockDialog returns null after it has already left
								// the screen.
								if (dialog != null) {
									dialog.show();
								}

								mBtnAuth.setEnabled(false);
								return;
							case ErrorDto.ERROR_SNS_AUTH_PHONE_EXIST:
								// 登録時の電話番号が同一とみなされるケース
								setResultCode(Activity.RESULT_OK);
								prevFragment();
								break;
							}
						}
					}

					if (flgCheck) {
						ToastUtil.showToast(getActivity(), errText);
					}

				}

			} finally {
				dismissProgress();
			}
		}
	};

	/**
	 * Sms認証時にsmsコードロック時のダイアログ
	 * 
	 * @return
	 */
	final Dialog createSmsAuthLockDialog() {

		try {
			// Reuses the password reminder layout as a one-button notice: the error text is
			// hidden, the message is replaced and the send button becomes an OK that only
			// dismisses.
			final Dialog dialog = new Dialog(getActivityNotNull());
			// Android requires requestFeature before setContentView, so the window is configured
			// first.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.dialog_password_reminder);

			// エラーメッセージ消去
			View viewEror = dialog.findViewById(R.id.textError);
			viewEror.setVisibility(View.GONE);

			TextView mes = (TextView) dialog.findViewById(R.id.textDesc);
			mes.setText(R.string.login_account_lock_sms);

			// 送信ボタンをOKボタンとして使用
			Button btnSend = (Button) dialog.findViewById(R.id.btnSend);
			btnSend.setText(R.string.btn_ok);
			btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			return dialog;

		} catch (CoreException e) {
			// On CoreException the screen is left and null is returned, so callers must check for
			// null.
			Logger.logException(e);
			prevFragment();
			return null;
		}

	}

	/**
	 * 初期化。
	 * 
	 * @param parent
	 * @param inflater
	 */
	private void init(View parent, LayoutInflater inflater) {

		// 戻るボタン
		ImageView btnBack = (ImageView) parent.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		// 登録ボタン
		mBtnAuth = (Button) parent.findViewById(R.id.btnRegist);
		mBtnAuth.setOnClickListener(this);
		// Stays disabled until the field holds text; afterTextChanged then sets it enabled
		// whenever the text is non-empty.
		mBtnAuth.setEnabled(false);

		// 論理認証コードEdit
		certNoEditText = (EditText) parent.findViewById(R.id.editPassword);
		certNoEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		certNoEditText.setHint(R.string.login_number_auth_edit_hint);

		certNoEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			/*
			 * （非 Javadoc）
			 * 
			 * @see
			 * android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence
			 * , int, int, int)
			 */
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			/*
			 * （非 Javadoc）
			 * 
			 * @see
			 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
			 */
			@Override
			public void afterTextChanged(Editable s) {
				mBtnAuth.setEnabled(!calvizo.core.http.StringUtils.isEmpty(s.toString()));

			}
		});

		// 再送信ボタン
		mBtnRetry = (Button) parent.findViewById(R.id.btnResend);
		mBtnRetry.setOnClickListener(this);

		// 電話番号認証
		Button btnPhoneAuth = (Button) parent
				.findViewById(R.id.btnAuthTelephone);
		btnPhoneAuth.setOnClickListener(this);

	}

	/**
	 * 認証コード送信。
	 * 
	 * @param phoneAuthNumber
	 */
	private void requestAushSms(String phoneAuthNumber) {

		// 進捗ダイアログ表示
		showProgress();

		// Created on the clicking thread, so the post below runs executeSafety there while the
		// worker thread only builds the request and the task.
		final Handler handler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {

				ApiRequestSnsAuthSmsAuthDto requestDto = new ApiRequestSnsAuthSmsAuthDto();

				requestDto.authNumber = phoneAuthNumber;
				// Each tap builds a new task and overwrites the field.
				mSmsAuthTask = new ApiRequestCommonTask<ApiRequestSnsAuthSmsAuthDto, ApiResponseDto>(
						getActivityNotNull(), mSmsAuthTaskCallback) {

					@Override
					protected Future<ApiResponseDto> futureTask() {
						return getApiHelper().requestSnsAuthSmsAuth(
								getDtoPram());
					}

					@Override
					protected void successSessionTimeOut() {
					}

				};

				// ■Sessionが無いので強制的にfalse
				((ApiRequestCommonTask<?, ?>) mSmsAuthTask)
						.setExecTokenCheck(false);

				addTask(mSmsAuthTask);
				handler.post(new Runnable() {

					@Override
					public void run() {
						// 認証コード取得
						mSmsAuthTask
								.executeSafety(new ApiRequestSnsAuthSmsAuthDto[] { requestDto });

					}

				});

			}
		}).start();
	}

	/**
	 * SMS送信。
	 * 
	 * @param phoneNo
	 * @param loc
	 */
	private void requestSendSms(String phoneNo, Locale loc) {

		// 時間制限中は送信しない
		if (mRestWaitRetry > 0) {
			// While the countdown runs, a tap only shows the remaining seconds, for example 42
			// when mRestWaitRetry is 42, and sends nothing.
			ToastUtil.showToast(getActivity(), getStringSafety(R.string.login_number_auth_retry_wait, mRestWaitRetry));

		} else {
			// 進捗ダイアログ表示
			showProgress();

			final Handler handler = new Handler();

			final String phoneNoWork = phoneNo;

			new Thread(new Runnable() {
				@Override
				public void run() {

					ApiRequestSnsAuthSmsSendDto requestDto = new ApiRequestSnsAuthSmsSendDto();

					requestDto.number = phoneNoWork;
					// The country code comes from SnsUtil.getPhoneAuthAccount, using the locale
					// passed in from UserInfoManager.
					requestDto.countryCode = SnsUtil.getPhoneAuthAccount(loc);

					mSmsSendTask = new ApiRequestSnsAuthSmsSendTask(
							getActivityNotNull(), mSmsSendTaskCallback);

					// ■Sessionが無いので強制的にfalse
					mSmsSendTask.setExecTokenCheck(false);

					addTask(mSmsSendTask);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// 認証コード取得
							mSmsSendTask
									.executeSafety(new ApiRequestSnsAuthSmsSendDto[] { requestDto });

						}

					});

				}
			}).start();
		}

	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.fragment_sns_cert_number,
				container, false);
		init(parent, inflater);

		return parent;
	}

	@Override
	protected void onClickExec(View v) {

		// ■ソフトキーボード非表示
		hideSoftInput();

		// The keyboard is hidden before every click is dispatched.
		switch (v.getId()) {

		// 戻る
		case R.id.btnBack:
			mFlgUnlock = false;
			prevFragment();
			break;

		// 認証ボタン
		case R.id.btnRegist:
			// 必須チェック
			String phoneAuthNumber = certNoEditText.getText().toString();
			if (calvizo.core.http.StringUtils.isEmpty(phoneAuthNumber)) {
				ToastUtil.showToast(getActivityNotNull(),
						getStringSafety(R.string.login_number_auth_edit_hint));
			} else {

				requestAushSms(phoneAuthNumber);
			}

			break;

		// 再送信ボタン
		case R.id.btnResend:
			if (mFlgUnlock) {
				mFlgUnlock = false;
			}

			// 自身の情報取得
			UserInfoManager user = UserInfoManager
					.getInstance(getActivityNotNull());
			
			// SMS送信
			requestSendSms(user.getSelfPhoneNo(), user.findLocaleDisplayCountry());

			break;

		// 電話認証へボタン
		case R.id.btnAuthTelephone:
			// The request code is SEND_AUTH_IVR's ordinal, which onFragmentResult matches in order
			// to pass success back.
			nextFragmentForResult(new SnsAccountAuthPhoneFragment(),
					SendType.SEND_AUTH_IVR.ordinal());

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
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		// A successful phone check is forwarded as this screen's own RESULT_OK and the screen
		// closes; any other result leaves it open.
		if (requestCode == SendType.SEND_AUTH_IVR.ordinal()) {
			if (resultCode == Activity.RESULT_OK) {
				setResultCode(Activity.RESULT_OK);
				prevFragment();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab widget is hidden while this screen is in front and shown again on pause.
		dismissTabWidget();
	}

	@Override
	public void onPause() {
		super.onPause();
		showTabWidget();
	}

}
