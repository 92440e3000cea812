package jp.co.solnevan.mtl.cameran.android.util;

/**
 * A linked part of a post's or comment's text: where it starts, the text shown there (content)
 * and the text the link hands on when tapped (e.g. the mentioned user's identifier).
 */
public class LinkRange {

    public int start;
    public String content;
    public String text;

    public LinkRange() {
    }

    public LinkRange(int start, String content, String text) {
        this.start = start;
        this.content = content;
        this.text = text;
    }
}
