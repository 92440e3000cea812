/*
 * Collects a user's name, kana (Japanese-language devices only), birth date, gender, mail magazine
 * choice and auto-login choice, and sends them to the server. createContentView binds the views
 * and sets defaults, and QuestionnaireTextWatcher enables the next button once the required names
 * are filled. A next-button click runs submitRequest, which calls buildRequest and starts a
 * RiddQuestionnaireTask. QuestionnaireSubmitCallback then clears submitting and either shows
 * server validation errors through showValidationErrors or opens QuestionnaireReconfirmFragment
 * with questionnaireRequest. The birth date is chosen in DatePickerDialogFragment and comes back
 * through onDateSelected.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDQuestionnaireDto;
import jp.co.solnevan.mtl.cameran.android.dto.ridd.RIDDEmailDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddQuestionnaireTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.android.view.StateColorChangeImageView;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;

/**
 * Questionnaire input screen
 */
public class RiddQuestionnaireFragment extends RiddRegistBaseFragment implements DateSelectListener
{
	/** Last name input */
	EditText lastNameEdit;
	/** First name input */
	EditText firstNameEdit;
	/** Last name kana input */
	EditText lastNameKanaEdit;
	/** First name kana input */
	EditText firstNameKanaEdit;
	/** Next button */
	Button nextButton;
	/** Scrollview */
	ScrollView scrollView;
	/** Birth date display */
	private TextView birthDateText;
	/** Gender */
	private RadioGroup genderGroup;
	/** Mail magazine checkbox */
	private CheckBox mailMagazineCheck;
	/** Auto login checkbox */
	private CheckBox autoLoginCheck;
	/** Name error layout */
	private LinearLayout nameErrorLayout;
	/** Kana error layout */
	private LinearLayout kanaErrorLayout;
	/** Birth date error layout */
	private LinearLayout birthDateErrorLayout;
	/** Gender error layout */
	private LinearLayout genderErrorLayout;
	/** Mail magazine error layout */
	private LinearLayout mailMagazineErrorLayout;
	/** Auto login error layout */
	private LinearLayout autoLoginErrorLayout;

	/** Questionnaire submission callback */
	private Callback<ApiResponseRIDDQuestionnaireDto> submitCallback = new QuestionnaireSubmitCallback(this);
	/** Selected birth date */
	private Calendar birthDate;
	/** TextWatcher */
	private TextWatcher inputWatcher = new QuestionnaireTextWatcher(this);
	/** Api Request */
	ApiRequestRIDDQuestionnaireDto questionnaireRequest;
	/** Whether a request is in progress */
	boolean submitting;

	/**
	 * The outer switch picks the field: 0 last name, 1 first name, 2 last-name kana, 3 first-name
	 * kana, 4 birth date, 5 gender, 6 mail magazine, 7 auto login. The inner switch picks the
	 * error id. Any pair with no case returns null; for example (4, 3) returns null, while (5, 1)
	 * and (5, 3) give the same gender message.
	 */
	private String getErrorMessage(int a_errorIndex, int a_errorId)
	{
		String a_message = null;
		switch (a_errorIndex)
		{
			// last name
			case 0:
				switch (a_errorId)
				{
					case 1:
						a_message = getString(R.string.msg_ridd_err_last_name_1);
						break;
					case 2:
						a_message = getString(R.string.msg_ridd_err_last_name_2);
						break;
					case 3:
						a_message = getString(R.string.msg_ridd_err_last_name_3);
						break;
				}
				break;
			// first name
			case 1:
				switch (a_errorId)
				{
					case 1:
						a_message = getString(R.string.msg_ridd_err_first_name_1);
						break;
					case 2:
						a_message = getString(R.string.msg_ridd_err_first_name_2);
						break;
					case 3:
						a_message = getString(R.string.msg_ridd_err_first_name_3);
						break;
				}
				break;
			// last name kana
			case 2:
				switch (a_errorId)
				{
					case 1:
						a_message = getString(R.string.msg_ridd_err_last_name_kana_1);
						break;
					case 2:
						a_message = getString(R.string.msg_ridd_err_last_name_kana_2);
						break;
					case 3:
						a_message = getString(R.string.msg_ridd_err_last_name_kana_3);
						break;
				}
				break;
			// first name kana
			case 3:
				switch (a_errorId)
				{
					case 1:
						a_message = getString(R.string.msg_ridd_err_first_name_kana_1);
						break;
					case 2:
						a_message = getString(R.string.msg_ridd_err_first_name_kana_2);
						break;
					case 3:
						a_message = getString(R.string.msg_ridd_err_first_name_kana_3);
						break;
				}
				break;
			// birth date
			case 4:
				switch (a_errorId)
				{
					case 1:
						a_message = getString(R.string.msg_ridd_err_birth_date_1);
						break;
					case 2:
						a_message = getString(R.string.msg_ridd_err_birth_date_2);
						break;
				}
				break;
			// gender
			case 5:
				switch (a_errorId)
				{
					case 1:
					case 3:
						a_message = getString(R.string.msg_ridd_err_gender);
						break;
				}
				break;
			// mail magazine
			case 6:
				switch (a_errorId)
				{
					case 1:
					case 3:
						a_message = getString(R.string.msg_ridd_err_mail_magazine);
						break;
				}
				break;
			// auto login
			case 7:
				switch (a_errorId)
				{
					case 1:
					case 3:
						a_message = getString(R.string.msg_ridd_err_auto_login);
						break;
				}
				break;
		}
		return a_message;
	}

	private String getFieldErrorMessage(int a_errorIndex, String a_error)
	{
		// An empty or null error means the field passed validation, so null is returned. Otherwise
		// everything from the tenth character on must be a decimal number: a string of ten
		// characters ending in 2 gives id 2, a shorter string throws
		// StringIndexOutOfBoundsException, and a non-numeric tail throws NumberFormatException.
		if(TextUtils.isEmpty(a_error))
		{
			return null;
		}
		// the numeric error code follows the first 9 characters
		int a_errorId = Integer.parseInt(a_error.substring(9));
		return getErrorMessage(a_errorIndex, a_errorId);
	}
	
	/**
	 * Adjust checkbox padding
	 *
	 * @param checkBox the checkbox to adjust
	 * @param originDpValue the padding to add to the left, in dp
	 */
	private void setCheckBoxPadding(CheckBox checkBox, int originDpValue)
	{
		// The extra space is added to the current left padding, so each call adds to it again.
		// createContentView calls this once per checkbox on a freshly inflated view, with 15 dp
		// converted by DisplayUtils.dpToPx. If requireActivity throws, the padding stays
		// unchanged.
		try
		{
			checkBox.setPadding(
					checkBox.getPaddingLeft() + DisplayUtils.dpToPx(requireActivity(), originDpValue),
					checkBox.getPaddingTop(),
					checkBox.getPaddingRight(),
					checkBox.getPaddingBottom());
		}
		catch (CoreException e)
		{
			Logger.error(e);
		}
	}

	/**
	 * Sets the background depending on whether the EditText has input
	 *
	 * @param editText the EditText to update
	 */
	void updateFieldBackground(EditText editText)
	{
		// An empty field gets the pink background. Whitespace counts as input here, unlike the
		// watcher's blankness check.
		if (TextUtils.isEmpty(editText.getText().toString()))
		{
			editText.setBackgroundResource(R.drawable.c_welcome_form_base_pink);
		}
		else
		{
			editText.setBackgroundResource(R.drawable.c_welcome_form_base);
		}
	}

	/**
	 * Clears the error layout if requested and adds the validation error message
	 */
	private void showErrorMessage(LinearLayout a_layout, String a_nameError, boolean a_clear)
	{
		// Two messages can share one layout. The first call for a layout passes a_clear true to
		// drop earlier messages, and the second passes false to append. For example, errors on
		// both names leave two lines in nameErrorLayout. If only the first name has an error, the
		// first call clears and hides the layout and the second call adds one line.
		if (a_clear || a_layout.getChildCount() == 0)
		{
			a_layout.setVisibility(View.GONE);
			a_layout.removeAllViews();
		}
		// Show the error message
		if (!TextUtils.isEmpty(a_nameError))
		{
			// The message is logged at debug level before it is shown.
			String a_str = "setErrorMsg:" + a_nameError;
			Logger.debug("", a_str);
			a_layout.setVisibility(View.VISIBLE);

			FragmentActivity activity;
			try
			{
				activity = requireActivity();
			}
			catch (CoreException e)
			{
				Logger.error(e);
				// Without an activity no TextView can be created, so the layout is hidden again
				// rather than left visible and empty.
				a_layout.setVisibility(View.GONE);

				return;
			}

			int a_color = getResources().getColor(R.color.red);
			TextView sampleText = new TextView(activity);
			sampleText.setText(a_nameError);
			sampleText.setTextColor(a_color);
			// Each message becomes a new red TextView added to the end of the layout.
			a_layout.addView(sampleText);
		}
	}

	/**
	 * Updates the UI to display validation errors
	 *
	 * @param dto the response DTO
	 * @return true if there is a validation error, false otherwise
	 */
	boolean showValidationErrors(ApiResponseRIDDQuestionnaireDto dto)
	{
		boolean hasValidationError = false;
		// Errors are shown only when the flag is set and the error object exists. Every layout is
		// then rebuilt, so messages from an earlier submission disappear for fields that now pass.
		if (dto != null && dto.hasValidationError && dto.validationErrors != null)
		{
			hasValidationError = true;
			Logger.debug("showErrorLayout");
			// nameError
			showErrorMessage(nameErrorLayout, getFieldErrorMessage(0, dto.validationErrors.lastName), true);
			showErrorMessage(nameErrorLayout, getFieldErrorMessage(1, dto.validationErrors.firstName), false);

			// kanaError
			showErrorMessage(kanaErrorLayout, getFieldErrorMessage(2, dto.validationErrors.lastNameKana), true);
			showErrorMessage(kanaErrorLayout, getFieldErrorMessage(3, dto.validationErrors.firstNameKana), false);

			// birthDateError
			showErrorMessage(birthDateErrorLayout, getFieldErrorMessage(4, dto.validationErrors.birthday), true);

			// gender
			showErrorMessage(genderErrorLayout, getFieldErrorMessage(5, dto.validationErrors.gender), true);

			// mailMagazine
			showErrorMessage(mailMagazineErrorLayout, getFieldErrorMessage(6, dto.validationErrors.cameranMmKbn), true);

			// autoLogin
			showErrorMessage(autoLoginErrorLayout, getFieldErrorMessage(7, dto.validationErrors.autoLogin), true);
		}
		return hasValidationError;
	}

	/**
	 * Build a registration sequence request
	 *
	 * @return ApiRequestRIDDQuestionnaireDto RequestDto
	 * @throws CoreException
	 *             Exception
	 */
	private ApiRequestRIDDQuestionnaireDto buildRequest() throws CoreException
	{
		// without the e-mail data no request can be built
		RIDDEmailDto riddEmailDto = getEmailDto();
		// Without the e-mail data the screen shows an error and finishes. Returning null makes
		// submitRequest stop.
		if (riddEmailDto == null)
		{
			showErrorAndFinish();
			return null;
		}

		FragmentActivity activity = requireActivity();
		ApiRequestRIDDQuestionnaireDto request = new ApiRequestRIDDQuestionnaireDto();

		// Set Data
		request.token = getAccountId();
		// The locale is sent in Locale.toString form, such as language and country joined by an
		// underscore.
		request.locale = DeviceUtil.getLocale(activity).toString();
		request.shopUserIdentifier = riddEmailDto.shopUserIdentifier;
		request.dlUserIdentifier = UserInfoManager.getInstance((Context) activity).getUserSource();
		// trim whitespace
		request.lastName = StringUtils.collapseSpaces(lastNameEdit.getText().toString());
		request.firstName = StringUtils.collapseSpaces(firstNameEdit.getText().toString());
		// Kana is filled only when the kana fields exist, that is, on a Japanese-language device.
		// Otherwise those request fields keep the DTO's defaults. Both kana fields are created
		// together, so checking one is enough.
		if (lastNameKanaEdit != null)
		{
			request.lastNameKana = StringUtils.collapseSpaces(lastNameKanaEdit.getText().toString());
			request.firstNameKana = StringUtils.collapseSpaces(firstNameKanaEdit.getText().toString());
		}
		// Locale.US keeps the digits ASCII whatever the device locale is, and the reconfirm screen
		// parses this same pattern.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		/** birth date from the selected calendar */
		request.birthday = simpleDateFormat.format(birthDate.getTime());
		// Anything other than the male button, including no selection at all (id -1), is sent as
		// "F".
		if (genderGroup.getCheckedRadioButtonId() == R.id.sns_ridd_questionnaire_input_gender_male_radiobutton)
		{
			request.gender = "M";
		}
		else
		{
			request.gender = "F";
		}
		// 'H' when the mail magazine is wanted, otherwise '0'
		request.cameranMmKbn = mailMagazineCheck.isChecked() ? "H" : "0";
		// 1 when checked, otherwise 0
		request.autoLogin = autoLoginCheck.isChecked() ? 1 : 0;

		// Every request field is now set from the current view state.
		return request;
	}

	private void submitRequest() throws CoreException
	{
		// the button is clicked twice, don't permit
		if (submitting)
		{
			return;
		}

		// The request is kept in a field because QuestionnaireSubmitCallback passes it to the
		// reconfirm screen after a successful response.
		questionnaireRequest = buildRequest();
		// request could not be built, don't permit
		if (questionnaireRequest == null)
		{
			return;
		}

		// true is passed as the third argument here, while the reconfirm screen passes false.
		RiddQuestionnaireTask task = new RiddQuestionnaireTask(requireActivity(), submitCallback, true);
			addAsyncTask(task);
			task.start(questionnaireRequest);
			// QuestionnaireSubmitCallback.onResult sets this back to false. If start throws, the
			// flag stays false.
			submitting = true;
			setHeaderVisible(false);
	}

	/**
	 * Shows the selected birth date
	 */
	private void updateBirthDateText()
	{
		try
		{
			// Formats the date for the activity. Without an activity, the fallback shows the plain
			// yyyy-MM-dd form.
			birthDateText.setText(DateFormatUtils.formatDate(requireActivity(), birthDate.getTime()));
		}
		catch (CoreException e)
		{
			Logger.error(e);
			SimpleDateFormat a_sdf = new SimpleDateFormat("yyyy-MM-dd");
			birthDateText.setText(a_sdf.format(birthDate.getTime()));
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected View createContentView(LayoutInflater a_inflater, ViewGroup a_container, Bundle a_savedInstanceState) throws CoreException
	{
		// The layout is inflated without a parent, as in the reconfirm screen, which is why
		// InflateParams is suppressed.
		View a_rootView = a_inflater.inflate(R.layout.sns_ridd_questionnaire_input_layout, null, false);
		// an arrow back ImageView
		StateColorChangeImageView backButton = (StateColorChangeImageView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_back_button);
		backButton.setOnClickListener(this);
		// e-mail data
		RIDDEmailDto riddEmail = getEmailDto();
		// no token: the explanation title is hidden
		if (riddEmail != null && TextUtils.isEmpty(riddEmail.token))
		{
			// The title is hidden only when the e-mail data exists and its token is empty. Null
			// e-mail data leaves the title visible.
			TextView title = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_explain_title_textview);
			title.setVisibility(View.GONE);
		}
		// Scrollview
		scrollView = (ScrollView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_scrollview);
		// last name input with inputWatcher
		lastNameEdit = (EditText) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_last_name_edittext);
		// The same watcher instance is added to every name field, so a change in any one of them
		// re-evaluates all of them.
		lastNameEdit.addTextChangedListener(inputWatcher);
		// first name input with inputWatcher
		firstNameEdit = (EditText) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_first_name_edittext);
		firstNameEdit.addTextChangedListener(inputWatcher);

		String a_formatStr = DeviceUtil.getLocale(requireActivity()).getLanguage();
		// The kana fields are looked up only for a Japanese-language device. Elsewhere they stay
		// null, which both the watcher and buildRequest check before using them.
		if (Locale.JAPAN.getLanguage().equals(a_formatStr))
		{
			TextView cameranKanaText = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_kana_textview);
			cameranKanaText.setVisibility(View.VISIBLE);
			TextView mustKanaText = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_must_kana_textview);
			mustKanaText.setVisibility(View.VISIBLE);
			// last name kana
			lastNameKanaEdit = (EditText) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_last_name_kana_edittext);
			lastNameKanaEdit.addTextChangedListener(inputWatcher);
			lastNameKanaEdit.setVisibility(View.VISIBLE);
			// first name kana
			firstNameKanaEdit = (EditText) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_first_name_kana_edittext);
			firstNameKanaEdit.addTextChangedListener(inputWatcher);
			firstNameKanaEdit.setVisibility(View.VISIBLE);
			// Sets the focus order so that moving down from the first name goes to the last-name
			// kana field.
			firstNameEdit.setNextFocusDownId(R.id.sns_ridd_questionnaire_input_last_name_kana_edittext);
		}
		// gender
		genderGroup = (RadioGroup) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_gender_radiogroup);
		// mail magazine and auto login
		mailMagazineCheck = (CheckBox) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_mail_magazine_checkbox);
		setCheckBoxPadding(mailMagazineCheck, 15);
		autoLoginCheck = (CheckBox) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_auto_login_checkbox);
		setCheckBoxPadding(autoLoginCheck, 15);
		// next button
		nextButton = (Button) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_next_button);
		nextButton.setOnClickListener(this);
		// The button starts disabled and only QuestionnaireTextWatcher enables it, after every
		// required name field is non-blank.
		nextButton.setEnabled(false);
		// birth date
		birthDateText = (TextView) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_user_birth_date_textview);
		birthDateText.setOnClickListener(this);
		
		nameErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_name_error_linearlayout);
		kanaErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_kana_error_linearlayout);
		birthDateErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_birth_date_error_linearlayout);
		genderErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_gender_error_linearlayout);
		mailMagazineErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_mail_magazine_error_linearlayout);
		autoLoginErrorLayout = (LinearLayout) a_rootView.findViewById(R.id.sns_ridd_questionnaire_input_auto_login_error_linearlayout);

		// default birth date: today's date in 1989
		birthDate = Calendar.getInstance();
		// The default is the current moment with the year replaced by 1989. The lenient Calendar
		// rolls an impossible date forward, so 29 February becomes 1 March 1989.
		birthDate.setTimeInMillis(System.currentTimeMillis());
		birthDate.set(Calendar.YEAR, 1989);
		updateBirthDateText();

		return a_rootView;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState)
	{
		sendTrackingEvent(300090);
	}

	@Override
	protected void onViewReady(View view) throws CoreException
	{
		switch(view.getId())
		{
			case R.id.sns_ridd_questionnaire_input_back_button:
			{
				// The back arrow here finishes the whole activity.
				requireActivity().finish();
			}
			break;

			case R.id.sns_ridd_questionnaire_input_user_birth_date_textview:
			{
				Bundle args = new Bundle();
				// The current birth date is passed in milliseconds under "DATE_MILLIS", so the
				// picker opens on it.
				args.putLong("DATE_MILLIS", birthDate.getTimeInMillis());
				// This fragment is passed as the DateSelectListener, so the chosen date comes back
				// through onDateSelected.
				DatePickerDialogFragment.show(requireFragmentManager(), this, args);
			}
			break;

			case R.id.sns_ridd_questionnaire_input_next_button:
			{
				sendTrackingEvent(300100);
				// The tracking event above is sent even when this check stops the submission.
				if (isRiddRegistActivity(getActivity()))
				{
					submitRequest();
				}
			}
			break;
		}
	}

	@Override
	public void onDateSelected(Calendar selectedDate)
	{
		// The picker's Calendar instance replaces the default one, and the label is refreshed from
		// it.
		birthDate = selectedDate;
		updateBirthDateText();
	}
}
