/*
 * Describes one suggested user to follow: candidate type, IDs for cameran, Facebook and Twitter,
 * display name, icon and counts. The Parcel constructor and writeToParcel carry these ten fields
 * in one fixed order, starting with identifier, and skip base-class state.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.followCandidate APIの候補ユーザーリストの中身
 */
public class ApiResponseSnsFollowCandidateUserItemDto extends ApiResponseDto {

    /** タイプ */
    public int candidateType;
    /** ユーザーID */
    public String identifier;
    /** cameran ID */
    public String cameranId;
    /** Facebook候補ユーザー */
    public String facebookId;
    /** Twitter候補ユーザー */
    public String twitterId;
    /** 表示名 */
    public String displayName;
    /** アイコンファイル */
    public String iconFile;
    /** フォロワー数 */
    public int followerCount;
    /** フォロー数 */
    public int followsCount;
    /** 写真数 */
    public int photosCount;


    public static final Parcelable.Creator<ApiResponseSnsFollowCandidateUserItemDto> CREATOR = new SnsFollowCandidateUserItemDtoCreator();

    /**
     * identifier is read before candidateType even though candidateType is declared first, because
     * the read order must track writeToParcel, not the field declarations.
     */
    public ApiResponseSnsFollowCandidateUserItemDto(Parcel in) {
        super();

        identifier = in.readString();
        candidateType = in.readInt();
        cameranId = in.readString();
        facebookId = in.readString();
        twitterId = in.readString();
        displayName = in.readString();
        iconFile = in.readString();
        // The three counts are the last slots, all ints, so the stream ends with followerCount,
        // followsCount and photosCount.
        followerCount = in.readInt();
        followsCount = in.readInt();
        photosCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(identifier);
        out.writeInt(candidateType);
        out.writeString(cameranId);
        out.writeString(facebookId);
        out.writeString(twitterId);
        out.writeString(displayName);
        out.writeString(iconFile);
        out.writeInt(followerCount);
        out.writeInt(followsCount);
        out.writeInt(photosCount);
    }
}
