/*
 * Clickable span for AgreementAndPrivacyPolicyTextView: a tap opens WebViewBaseActivity through
 * the view's fragment, and the text is drawn gray and underlined.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;

/**
 * 単語タップ時にWebページを表示するスパンです。
 */
class AgreementSpan extends ClickableSpan {

	final AgreementAndPrivacyPolicyTextView textView;
	
	AgreementSpan(AgreementAndPrivacyPolicyTextView view) {
		this.textView = view;
	}

    /**
     * 単語をタップした際の処理
     */
    @Override
    public void onClick(View widget) {
        // Without a fragment the tap is dropped, because the intent is started from the fragment
        // rather than from the stored context.
        if (textView.fragment != null) {
            textView.fragment.startActivity(WebViewBaseActivity.createIntent(
            		textView.context, 2, null, null,
                    3));
        }
    }

    /**
     * リンクの表示色と下線を設定する
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.GRAY);
        ds.setUnderlineText(true); // アンダーラインをつける
    }

}
