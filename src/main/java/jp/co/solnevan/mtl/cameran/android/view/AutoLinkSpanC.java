/*
 * Hashtag span: on tap it adds a background span to the TextView's text and assigns the text back.
 * It then sends the stored hashtag to onHashtagClicked when the owning AutoLinkTextView has a
 * listener.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * ハッシュタグ用のリンクスパン.
 * 
 */
class AutoLinkSpanC extends ClickableSpan {
    /**
     * リンクを持つテキストビュー
     */
	final AutoLinkTextView textView;
	
    /**
     * ハッシュタグのテキスト
     */
    private String text;

    /**
     * コンストラクタ.
     * 
     * @param text
     *            ハッシュタグのテキスト
     */
    public AutoLinkSpanC(AutoLinkTextView view, String text) {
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
        // This cast and the Spannable cast that follows throw ClassCastException unless the widget
        // is a TextView holding Spannable text.
        TextView textView = (TextView) view;

        // 選択状態にする
        Spannable sText = (Spannable) textView.getText();
        sText.setSpan(new BackgroundColorSpan(0xa6a6a6), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sText);

        // リスナーがセットされている場合はクリックを通知
        AutoLinkListener listener = this.textView.listener;
        if (listener != null) {
            listener.onHashtagClicked(textView, this.text);
        }
    }
}
