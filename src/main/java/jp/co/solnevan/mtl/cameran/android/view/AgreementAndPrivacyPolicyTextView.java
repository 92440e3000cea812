/*
 * Builds a tappable line from two string-resource labels, joined by a separator and closed by an
 * ending that both depend on the locale. Each constructor calls init, which stores the context,
 * builds the text with setupText and then installs LinkMovementMethod so taps on the text reach
 * its spans.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;

/**
 * テキストビュー
 *
 */
public class AgreementAndPrivacyPolicyTextView extends TextView {

	Context context;
    CommonFragment fragment;

    public AgreementAndPrivacyPolicyTextView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
        init(context);
    }

    public AgreementAndPrivacyPolicyTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
        init(context);
    }

    public AgreementAndPrivacyPolicyTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 利用規約とプライバシーポリシーのテキストをセットアップ
     */
    private void setupText() {

		// 言語取得
		Locale locale = context.getResources().getConfiguration().locale;

		// テキストタイトル取得
		String agreement = context.getString(R.string.msg_ridd_terms);
		String privacyPolicy = context.getString(R.string.msg_ridd_privacy_policy);

		// 文字間
		boolean ja = locale.equals(Locale.JAPAN);
		// Locale.equals also compares country and variant, so only an exact Japanese-Japan locale
		// gives agreement + "と" + policy + "に". Any other locale, plain Japanese included, gives
		// agreement + "  /  " + policy.
		String join = ( ja ? "と": "  /  ");
		String end = ( ja ? "に": "");

		// text作成
		SpannableStringBuilder builder = new SpannableStringBuilder();
		int startLink;

		// Each start offset is taken just before its label is appended, so the span covers exactly
		// that label. Exclusive-exclusive flags stop the span from spreading onto the text
		// appended right after it.
		startLink = builder.length();
		builder.append(agreement);
		builder.setSpan(new PrivacyPolicySpan(this), startLink, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(join);
		startLink = builder.length();
		builder.append(privacyPolicy);
		builder.setSpan(new AgreementSpan(this), startLink, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(end);

		// set text
		setText(builder);
    }

    /**
     * 初期化
     */
    private void init(Context context) {
    	this.context = context;

    	// set text
    	setupText();

    	// enable click
    	setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * set fragment
     */
    public void setFragment(CommonFragment fragment) {
    	this.fragment = fragment;
    }
}
