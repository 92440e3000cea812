/*
 * Holds the user's linked Facebook and Twitter identities alongside the display name and cameran
 * ID. hasSnsAccountLink decides from the two ID fields alone whether any link exists. The Parcel
 * constructor and writeToParcel carry the ten string fields in the same fixed order, without
 * base-class state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.accountsのレスポンスDto
 */
public class ApiResponseSnsAccountsLinkDto extends ApiResponseDto {
    /* response */

    /** ユーザー名 */
    public String displayName;
    /** cameran ID */
    public String cameranId;
    /** Facebook ID */
    public String facebookId;
    /** Facebook 表示名 */
    public String facebookName;
    /** Facebook アクセストークン */
    public String facebookToken;
    /** Twitter ID */
    public String twitterId;
    /** Twitter 表示名 */
    public String twitterName;
    /** Twitter アクセストークン */
    public String twitterToken;
    /** Twitter スクリーン名 */
    public String twitterScreenName;
    /** Twitter アクセストークン秘密鍵 */
    public String twitterTokenSecret;

    /**
     * Reads the ten strings in exactly the order writeToParcel writes them, starting with
     * facebookId and ending with displayName.
     */
    public ApiResponseSnsAccountsLinkDto(Parcel in) {

        super();

        facebookId = in.readString();
        facebookToken = in.readString();
        facebookName = in.readString();
        twitterId = in.readString();
        twitterToken = in.readString();
        twitterTokenSecret = in.readString();
        twitterName = in.readString();
        twitterScreenName = in.readString();
        cameranId = in.readString();
        displayName = in.readString();
    }

    /**
     * SnsAccountLinkが存在するかチェック
     */
    public boolean hasSnsAccountLink() {

        // TextUtils.isEmpty counts null and "" as empty, so a link exists when either ID has text:
        // facebookId "123" with twitterId null gives true, and both null or empty gives false.
        // Tokens and names are not consulted.
        if (!TextUtils.isEmpty(facebookId) || !TextUtils.isEmpty(twitterId)) {
            return true;
        }

        return false;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(facebookId);
        out.writeString(facebookToken);
        out.writeString(facebookName);
        out.writeString(twitterId);
        out.writeString(twitterToken);
        out.writeString(twitterTokenSecret);
        out.writeString(twitterName);
        out.writeString(twitterScreenName);
        out.writeString(cameranId);
        out.writeString(displayName);
    }
}
