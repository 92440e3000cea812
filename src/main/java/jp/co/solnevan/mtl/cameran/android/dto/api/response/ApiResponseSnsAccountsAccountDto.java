/*
 * Describes one user's profile as returned by the server: identity, counts, flags and image URLs.
 * The Parcel constructor and writeToParcel move the seventeen fields in one fixed order. They call
 * neither super(in) nor super.writeToParcel, so only these fields travel and base-class state is
 * not carried. Other response DTOs in this package embed it, singly or in typed lists, through
 * CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseSnsAccountsAccountDto extends ApiResponseDto {

	/** cameran ID */
	public String cameranId;
	/** 自己紹介文 */
	public String description;
	/** アイコン画像URL */
	public String iconFile ;
	/** フルサイズのアイコン画像URL */
	public String iconFileFullsize ;
	/** ユーザー名 */
	public String displayName ;
	/** フォローフラグ */
	public String follow ;
	/** ユーザーブロックフラグ */
	public String block;
	/** フォロワー数 */
	public int followerCount ;
	/** フォロー数 */
	public int followsCount ;
	/** USER_ID */
	public String identifier ;
	/** 写真数 */
	public int photosCount ;
	/** いいねした写真数 */
	public int likePhotosCount;
	/** Snsアカウントから取得したプロファイルバナー画像 */
	public String bannerImage;
	/** Snsアカウントから取得したプロファイルバナー画像のURL */
	public String bannerUrl;
    /** ユーザー種別 */
    public int userType;
    /** プロフィールのバックグランド */
    public String backgroundImage;
    /** プレミアムアイテムショップURL */
    public String shopPremiumsUrl;

    public static final Parcelable.Creator<ApiResponseSnsAccountsAccountDto> CREATOR = new SnsAccountsAccountDtoCreator();

    /**
     * Field order here is the wire format and must match writeToParcel one for one, with
     * identifier first and shopPremiumsUrl last; a new field goes at the same position on both
     * sides.
     */
    public ApiResponseSnsAccountsAccountDto(Parcel in) {
        super();

        identifier = in.readString();
        cameranId = in.readString();
        displayName = in.readString();
        follow = in.readString();
        // Counts and userType are read with readInt, so their slots must be written with writeInt,
        // not as strings.
        followerCount = in.readInt();
        followsCount = in.readInt();
        photosCount = in.readInt();
        description = in.readString();
        iconFile = in.readString();
        likePhotosCount = in.readInt();
        bannerImage = in.readString();
        bannerUrl = in.readString();
        userType = in.readInt();
        iconFileFullsize = in.readString();
        block = in.readString();
        backgroundImage = in.readString();
        shopPremiumsUrl = in.readString();

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(identifier);
        out.writeString(cameranId);
        out.writeString(displayName);
        out.writeString(follow);
        out.writeInt(followerCount);
        out.writeInt(followsCount);
        out.writeInt(photosCount);
        out.writeString(description);
        out.writeString(iconFile);
        out.writeInt(likePhotosCount);
        out.writeString(bannerImage);
        out.writeString(bannerUrl);
        out.writeInt(userType);
        out.writeString(iconFileFullsize);
        out.writeString(block);
        out.writeString(backgroundImage);
        out.writeString(shopPremiumsUrl);

    }
}
