package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * What a share to Facebook, Twitter or mixi sends: the words, the page and image URLs, and the
 * Facebook token.
 */
public class SnsRequestShareDto {

    public String message;
    public String url;
    public String imageUrl;
    public String facebookToken;

    public SnsRequestShareDto() {
    }
}
