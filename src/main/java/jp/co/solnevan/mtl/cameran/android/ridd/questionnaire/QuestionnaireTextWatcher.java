/*
 * Decides, after any text change in a watched field, whether the questionnaire can move on, and
 * repaints the fields to match. One instance is shared by every name EditText of
 * RiddQuestionnaireFragment and reads that fragment's package-visible fields directly, so those
 * fields must be assigned before text can change. Kana fields count only when the owner created
 * them, which happens for a Japanese-language device.
 */
package jp.co.solnevan.mtl.cameran.android.ridd.questionnaire;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.solnevan.mtl.cameran.android.R;
import calvizo.core.http.StringUtils;

/**
 * validates the input fields and updates UI controls accordingly
 */
class QuestionnaireTextWatcher implements TextWatcher
{
    final RiddQuestionnaireFragment owner;

    QuestionnaireTextWatcher(RiddQuestionnaireFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The flag starts true and each check ANDs into it, so any one blank required field
        // disables the button.
        boolean isEnable = true;
        // last name entered?
        isEnable &= StringUtils.isNotBlank((CharSequence) owner.lastNameEdit.getText().toString());
        // The background uses an emptiness test while enablement uses a blankness test. A field
        // holding only spaces therefore keeps the normal background but still disables the button.
        owner.updateFieldBackground(owner.lastNameEdit);
        // first name entered?
        isEnable &= StringUtils.isNotBlank((CharSequence) owner.firstNameEdit.getText().toString());
        owner.updateFieldBackground(owner.firstNameEdit);
        // last name kana entered?
        if (owner.lastNameKanaEdit != null)
        {
            isEnable &= StringUtils.isNotBlank((CharSequence) owner.lastNameKanaEdit.getText().toString());
            owner.updateFieldBackground(owner.lastNameKanaEdit);
        }
        // first name kana entered?
        if (owner.firstNameKanaEdit != null)
        {
            isEnable &= StringUtils.isNotBlank((CharSequence) owner.firstNameKanaEdit.getText().toString());
            owner.updateFieldBackground(owner.firstNameKanaEdit);
        }
        // The drawable and the enabled state are always set together, so the button's look matches
        // whether it accepts clicks.
        owner.nextButton.setBackgroundResource(isEnable ? R.drawable.selector_btn_login_cameran : R.drawable.c_welcome_btn_cameran_off);
        owner.nextButton.setEnabled(isEnable);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // do nothing
    }
}
