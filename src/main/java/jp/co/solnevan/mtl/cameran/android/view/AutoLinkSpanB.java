/*
 * Mention span that handles a tap the same way as the URL span, but the stored mention text goes
 * to onMentionClicked on the owning AutoLinkTextView's listener.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * メンション用のリンクスパン.
 * 
 */
class AutoLinkSpanB extends ClickableSpan {
    /**
     * リンクを持つテキストビュー
     */
	final AutoLinkTextView textView;
    /**
     * メンションのテキスト
     */
    private String text;

    /**
     * コンストラクタ.
     * 
     * @param text
     *            メンションのテキスト
     */
    public AutoLinkSpanB(AutoLinkTextView view, String text) {
    	this.textView = view;
        // リンクのテキストを初期化
        this.text = text;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.text.style.ClickableSpan#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        TextView textView = (TextView) view;

        // 選択状態にする
        Spannable sText = (Spannable) textView.getText();
        sText.setSpan(new BackgroundColorSpan(0xa6a6a6), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sText);

        // リスナーがセットされている場合はクリックを通知
        AutoLinkListener listener = this.textView.listener;
        if (listener != null) {
            listener.onMentionClicked(textView, this.text);
        }
    }
}
