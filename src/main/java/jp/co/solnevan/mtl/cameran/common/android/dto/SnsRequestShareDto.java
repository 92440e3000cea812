package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * SNSへの投稿内容.
 */
public class SnsRequestShareDto {
    /** 投稿メッセージ */
    public String message;
    /** 投稿するURL */
    public String url;
    /** 投稿する画像のURL */
    public String imageUrl;
    /** Facebookのアクセストークン */
    public String facebookToken;
}
