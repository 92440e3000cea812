/*
 * Shows text with tappable spans for mentions, URLs and caller-supplied link ranges, all built in
 * setAutoLinkText in that order. setLinkText calls it without ranges. Each constructor installs
 * LinkMovementMethod so taps on the text reach the spans.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.regex.Matcher;

import jp.co.solnevan.mtl.cameran.android.config.RegexPatterns;
import jp.co.solnevan.mtl.cameran.android.util.LinkRange;

public class AutoLinkTextView extends TextView {
    AutoLinkListener listener;

    public AutoLinkTextView(Context context) {
        super(context);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public AutoLinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 自動的にリンク文字列設定する時に使う
     */
    public void setAutoLinkText(String text, SparseArray<LinkRange> linkRanges) {
        // Null or empty text skips all span work and goes straight to setText.
        if (!TextUtils.isEmpty(text)) {
            Spannable spannable;
            {
                spannable = new SpannableString(text);
                String tmpText = text;
                // The matcher runs on the unsearched remainder, and pos counts the characters cut
                // off so offsets map back to the full text. For example, if the first match ends
                // at 4, pos becomes 4, and a match at 3 to 5 in the remainder is spanned at 7 to
                // 9.
                int pos = 0;
                while (true) {
                    Matcher matcher = RegexPatterns.mentionPattern.matcher(tmpText);
                    if (!matcher.find()) {
                        break;
                    }

                    String atmention = matcher.group(0);
                    spannable.setSpan(new AutoLinkSpanC(this, atmention), matcher.start(0) + pos, matcher.end(0) + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos = pos + matcher.end(0) ;
                    tmpText = tmpText.substring(matcher.end(0), tmpText.length());
                }
            }
            {
                // Uses the same remainder-and-offset walk, but shortens the text parameter itself,
                // after the spannable was already built from the full string.
                int pos = 0;
                while (true) {
                    Matcher matcher = RegexPatterns.urlPattern.matcher(text);
                    if (!matcher.find()) {
                        break;
                    }

                    String tmpstr = matcher.group(0);
                    // 既にリンクが張ってあるばあいは、実装しない
                    if (linkRanges == null
                            || (linkRanges != null && linkRanges.get(matcher.start(0) + pos) == null)) {
                        spannable.setSpan(new AutoLinkSpanA(this, tmpstr), matcher.start(0) + pos, matcher.end(0) + pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    pos = pos + matcher.end(0);
                    text = text.substring(matcher.end(0), text.length());

                }
            }
            // URLスパンの設定
            if (linkRanges != null) {
                for (int i = 0; i < linkRanges.size(); i++) {
                    LinkRange linkRange = linkRanges.valueAt(i);
                    AutoLinkSpanB urlSpan = new AutoLinkSpanB(this, linkRange.text);
                    // The span covers content's length from the range start, but it receives the
                    // range's text field rather than the covered content.
                    spannable.setSpan(urlSpan, linkRange.start,
                            linkRange.start + linkRange.content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(spannable);
        } else {
            setText(text);
        }
    }

    /**
     * クリックされるテキストを設定
     */
    public void setLinkText(CharSequence text) {
        // Empty input clears the view. Anything else gets no link ranges, so every URL match gets
        // a span.
        if (TextUtils.isEmpty(text)) {
            setText("");
        } else {
            String string = text.toString();
            setAutoLinkText(string, null);
        }
    }

    /**
     * クリックハンドリングリスナーを設定
     */
    public void setOnClickLinkListener(AutoLinkListener listener) {
        this.listener = listener;
    }

}
