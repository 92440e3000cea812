package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

/**
 * Receives clicks from the three auto-link spans: A for URLs, B for mentions, C for hashtags.
 */
public interface AutoLinkListener {

    /**
     * URLがクリックされたことを通知します.
     * 
     * @param textView
     * @param url
     *            URL
     */
    public abstract void onUrlClicked(View textView, String url);

    /**
     * メンションがクリックされたことを通知します.
     * 
     * @param textView
     * @param mention
     *            メンション
     */
    public abstract void onMentionClicked(View textView, String mention);

    /**
     * ハッシュタグがクリックされたことを通知します.
     * 
     * @param textView
     * @param hashtag
     *            ハッシュタグ
     */
    public abstract void onHashtagClicked(View textView, String hashtag);

}
