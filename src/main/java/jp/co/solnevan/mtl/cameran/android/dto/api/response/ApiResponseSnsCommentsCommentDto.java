/*
 * Represents one comment with its author, like state and mentioned users, and parcels it field by
 * field. The author is nested as a Parcelable and the mentions as a typed list.
 * commentMentionUsers is neither written nor read, so it is null on an instance rebuilt from a
 * Parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.util.LinkRange;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.commentsのレスポンスのコメントDto
 */
public class ApiResponseSnsCommentsCommentDto extends ApiResponseDto {
    /* response */

    /** コメントID */
    public String identifier;
    /** コメント内容 */
    public String comment;
    /** ユーザー */
    public ApiResponseSnsAccountsAccountDto user;
    /** (自分の)いいね */
    public String myLike;
    /** いいね数 */
    public int likeCount;
    /** 作成日 */
    public String created;
    /** コメントで参照されている人 */
    public List<ApiSnsMentionUser> mentionUsers;

    /** コメント中のメンションユーザー */
    public SparseArray<LinkRange> commentMentionUsers;


    public static final Parcelable.Creator<ApiResponseSnsCommentsCommentDto> CREATOR = new SnsCommentsCommentDtoCreator();

    public ApiResponseSnsCommentsCommentDto(Parcel in) {
        super();

        identifier = in.readString();
        comment = in.readString();
        // readParcelable needs a class loader that can find the account class; a null user written
        // by writeParcelable comes back as null.
        user = in.readParcelable(ApiResponseSnsAccountsAccountDto.class.getClassLoader());
        myLike = in.readString();
        likeCount = in.readInt();
        created = in.readString();
        mentionUsers = in.createTypedArrayList(ApiSnsMentionUser.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(identifier);
        out.writeString(comment);
        // writeParcelable records the concrete class name before the data, which lets
        // readParcelable in the constructor rebuild the author.
        out.writeParcelable(user, flags);
        out.writeString(myLike);
        out.writeInt(likeCount);
        out.writeString(created);
        out.writeTypedList(mentionUsers);
    }
}
