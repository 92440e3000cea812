/*
 * Shows the questionnaire answers from the input screen as a read-only summary and lets the user
 * send them again or leave. onInitView reads the questionnaire from the fragment arguments, and
 * createContentView then fills the summary from it, so the view depends on that field being set
 * first. A next-button click reaches onViewReady, which calls submitRequest to start a
 * RiddQuestionnaireTask that reports to submitCallback. savePreferences copies the mail magazine
 * choice, the user type and the shop user identifier into UserInfoManager, and
 * subscribeProductItem starts a separate subscription task that reports to subscribeCallback.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemSubscriptionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddProductItemSubscriptionTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddQuestionnaireTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.view.AgreementAndPrivacyPolicyTextView;
import jp.co.solnevan.mtl.cameran.android.view.StateColorChangeImageView;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

/**
 * Questionnaire confirmation screen
 */
public class QuestionnaireReconfirmFragment extends RiddRegistBaseFragment
{
	/** Questionnaire request callback */
	private Callback<ApiResponseRIDDQuestionnaireDto>	submitCallback					= new QuestionnaireResponseHandler(this);
	/** Subscription callback */
	private Callback<ApiResponseDto>					subscribeCallback				= new SubscriptionResponseHandler(this);
	/** Questionnaire data to confirm */
	private ApiRequestRIDDQuestionnaireDto				questionnaire;
	/** submitting? */
	boolean submitting;

	/**
	 * Save the data to UserInfoManager
	 */
	final void savePreferences()
	{
	 	// Any exception, including one from requireActivity, is only logged, and the settings
	 	// after the failing call are not written.
	 	try
	 	{
	 		FragmentActivity activity = requireActivity();
	 		UserInfoManager a_manager = UserInfoManager.getInstance(activity.getApplicationContext());
			// mail magazine setting
	 		a_manager.setMailMagazineStatus(questionnaire.cameranMmKbn);
			// user type
	 		a_manager.setUserType("2");
			// UserInfoManager saving shop user id
			RIDDEmailDto dto = getEmailDto();
			// Only a non-empty shop user identifier is stored, so a null DTO or an empty
			// identifier leaves the previously stored grid source unchanged.
			if (dto != null && !TextUtils.isEmpty(dto.shopUserIdentifier))
			{
				a_manager.setGridSource(dto.shopUserIdentifier);
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}
	
	private void submitRequest() throws CoreException
	{
		// the button is clicked twice, don't permit
		if (submitting || questionnaire == null)
		{
			// A null questionnaire means the arguments held no data, so the click does nothing
			// instead of sending an empty request.
			return;
		}

		// The third argument is false here, while the input screen passes true for the same task
		// type.
		RiddQuestionnaireTask task = new RiddQuestionnaireTask(requireActivity(), submitCallback, false);
		addAsyncTask(task);
		task.start(questionnaire);
		// The flag is set only after start returns. If start throws a CoreException, the flag
		// stays false and the exception reaches onViewReady's caller, so a later click can try
		// again.
		submitting = true;
		// The header is hidden for the time the request is in flight.
		setHeaderVisible(false);
	}

	/**
	 * Subscribed to the product
	 */
	final void subscribeProductItem()
	{
		try
		{
			// The task is registered with addAsyncTask before it is started, the same order
			// submitRequest uses.
			RiddProductItemSubscriptionTask a_getSubscriptionTask = new RiddProductItemSubscriptionTask(requireActivity(), subscribeCallback);
			addAsyncTask(a_getSubscriptionTask);

			ApiRequestRIDDProductItemSubscriptionDto a_requestDto = new ApiRequestRIDDProductItemSubscriptionDto();
			// The token comes from getAccountId and the product from the stored e-mail data.
			a_requestDto.token = getAccountId();
			// getEmailDto() must not be null here, or this line throws a NullPointerException
			// that the CoreException catch does not handle.
			a_requestDto.productId = getEmailDto().productIdentifier;
			
			a_getSubscriptionTask.start(a_requestDto);
		}
		catch (CoreException e)
		{
			// On a CoreException the progress is dismissed here, and the error is only logged.
			dismissProgress();
			Logger.error(e);
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected View createContentView(LayoutInflater a_inflater, ViewGroup a_container, Bundle a_savedInstanceState) throws CoreException
	{
		// The layout is inflated with no parent and is not attached, which is why the
		// InflateParams lint warning is suppressed. The caller receives the root view.
		View a_rootView = a_inflater.inflate(R.layout.sns_ridd_questionnaire_reconfirm_layout, null, false);
		// an arrow back ImageView
		StateColorChangeImageView backButton = (StateColorChangeImageView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_back_button);
		backButton.setOnClickListener(this);
		// Last name
		TextView a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_last_name_textview);
		// questionnaire must already be non-null, or this line throws a NullPointerException.
		a_nameView.setText(questionnaire.lastName);
		// first name
		a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_first_name_textview);
		a_nameView.setText(questionnaire.firstName);

		String a_formatStr = DeviceUtil.getLocale(requireActivity()).getLanguage();
		// Kana rows appear only when the device language equals Japanese and the last-name kana is
		// non-empty. The first-name kana is not checked, so an empty value shows as a blank
		// visible row.
		if (Locale.JAPAN.getLanguage().equals(a_formatStr) && !TextUtils.isEmpty(questionnaire.lastNameKana))
		{
			// kana titles
			a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_kana_title_textview).setVisibility(View.VISIBLE);
			a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_last_name_kana_title_textview).setVisibility(View.VISIBLE);
			a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_first_name_kana_title_textview).setVisibility(View.VISIBLE);

			// Last Name Kana
			a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_last_name_kana_textview);
			a_nameView.setText(questionnaire.lastNameKana);
			a_nameView.setVisibility(View.VISIBLE);
			// first Name Kana
			a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_first_name_kana_textview);
			a_nameView.setText(questionnaire.firstNameKana);
			a_nameView.setVisibility(View.VISIBLE);
		}
		// TextView birthday
		a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_birthday_textview);
		// This pattern matches the one the input screen uses to write the birthday. For example,
		// "1989-04-01" is parsed and then shown in the activity's date format, and a string that
		// cannot be parsed is shown as it is.
		SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			java.util.Date birthday = birthdayFormat.parse(questionnaire.birthday);
			a_nameView.setText(DateFormatUtils.formatDate(requireActivity(), new Date(birthday.getTime())));
		}
		catch(ParseException e)
		{
			a_nameView.setText(questionnaire.birthday);
		}
		// TextView gender
		a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_gender_textview);
		// gender must be non-null. Any value other than "M", such as "F", is shown as female.
		boolean male = questionnaire.gender.equals("M");
		a_nameView.setText(male ? getString(R.string.msg_ridd_gender_male) : getString(R.string.msg_ridd_gender_female));
		// TextView mail magazine
		a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_mail_magazine_textview);
		// Only "0" counts as declining, so the input screen's "H" shows the receive message and
		// keeps the check mark.
		boolean agreeMailMagazine = !questionnaire.cameranMmKbn.equals("0");
		a_nameView.setText(agreeMailMagazine ? getString(R.string.msg_ridd_recieve_cameran_info) : getString(R.string.msg_ridd_not_recieve_cameran_info));
		if (!agreeMailMagazine)
		{
			View checkImageView = a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_mail_magazine_check_imageview);
			// INVISIBLE rather than GONE keeps the row's spacing the same whether or not the check
			// mark is shown.
			checkImageView.setVisibility(View.INVISIBLE);
		}
		// TextView auto login
		a_nameView = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_auto_login_textview);
		// Only the value 1 means auto login is on. Any other number shows the not-auto-login text
		// and hides the check mark.
		boolean autoLogin = questionnaire.autoLogin == 1;
		a_nameView.setText(autoLogin ? getString(R.string.msg_ridd_auto_login) : getString(R.string.msg_ridd_not_auto_login));
		if (!autoLogin)
		{
			View checkImageView = a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_auto_login_check_imageview);
			checkImageView.setVisibility(View.INVISIBLE);
		}
		// next button
		Button a_Button = (Button) a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_next_button);
		a_Button.setOnClickListener(this);
		// agree to rule
		AgreementAndPrivacyPolicyTextView agreeText = (AgreementAndPrivacyPolicyTextView)a_rootView.findViewById(R.id.sns_ridd_questionnaire_reconfirm_terms_of_service_textview);
		agreeText.setFragment(this);
		
		return a_rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState)
	{
		sendTrackingEvent(300110);
		// The key is the same one QuestionnaireSubmitCallback uses when it builds this fragment's
		// arguments.
		questionnaire = getArguments().getParcelable("KEY_QUESTIONNAIRE_DATA");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// setProcessing is false while paused and true again on resume.
		setProcessing(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		setProcessing(true);
	}

	@Override
	protected void onViewReady(View view) throws CoreException
	{
		switch(view.getId())
		{
			case R.id.sns_ridd_questionnaire_reconfirm_back_button:
			{
				// The back arrow calls showErrorAndClose, whereas the input screen's back arrow
				// finishes the activity.
				showErrorAndClose();
			}
			break;

			case R.id.sns_ridd_questionnaire_reconfirm_next_button:
			{
				// The tracking event is sent before the activity check, so it is counted even when
				// no request is sent.
				sendTrackingEvent(300120);
				// getActivity may return null, and that value is passed to isRiddRegistActivity
				// unchanged.
				if (isRiddRegistActivity(getActivity()))
				{
					submitRequest();
				}
			}
			break;
		}
	}
}
