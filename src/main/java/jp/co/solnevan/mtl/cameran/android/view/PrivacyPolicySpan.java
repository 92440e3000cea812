/*
 * Clickable span for AgreementAndPrivacyPolicyTextView: a tap opens WebViewBaseActivity from the
 * view's fragment, and the text is drawn gray and underlined. It matches AgreementSpan except for
 * the second createIntent argument (1 here, 2 there).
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
class PrivacyPolicySpan extends ClickableSpan {

	final AgreementAndPrivacyPolicyTextView textView;
	
	PrivacyPolicySpan(AgreementAndPrivacyPolicyTextView view) {
		this.textView = view;
	}

    /**
     * 単語をタップした際の処理
     */
    @Override
    public void onClick(View widget) {
        // With no fragment the tap is silently dropped.
        if (textView.fragment != null) {
            textView.fragment.startActivity(WebViewBaseActivity.createIntent(
            		textView.context, 1, null, null,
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
