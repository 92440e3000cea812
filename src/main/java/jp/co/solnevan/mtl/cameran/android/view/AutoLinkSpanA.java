/*
 * Clickable span that holds one URL string. A tap sets a background span on the tapped TextView's
 * text, assigns the text back, then passes the view and the stored URL to the listener of the
 * owning AutoLinkTextView.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * URL用のリンクスパン.
 * 
 */
class AutoLinkSpanA extends ClickableSpan {
    /**
     * リンクを持つテキストビュー
     */
	final AutoLinkTextView textView;

    /**
     * URL
     */
    private String text;

    /**
     * コンストラクタ.
     * 
     * @param text
     */
    public AutoLinkSpanA(AutoLinkTextView view, String text) {
    	this.textView = view;

        this.text = text;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.text.style.ClickableSpan#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The widget is cast to TextView and its text to Spannable, so this span only works in
        // spannable text shown by a TextView.
        TextView textView = (TextView) view;

        // 選択状態にする
        Spannable sText = (Spannable) textView.getText();
        sText.setSpan(new BackgroundColorSpan(0xa6a6a6), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sText);

        // リスナーがセットされている場合はクリックを通知
        AutoLinkListener listener = this.textView.listener;
        if (listener != null) {
            listener.onUrlClicked(textView, this.text);
        }
    }

}
