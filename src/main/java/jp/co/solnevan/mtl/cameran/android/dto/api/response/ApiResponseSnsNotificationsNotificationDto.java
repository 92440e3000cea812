package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;

/**
 * /api.smt sns.notifications
 */
public class ApiResponseSnsNotificationsNotificationDto extends ApiResponseDto {

	/* response */

	/** 通知ID */
	public String notificationIdentifier;
	/** アクション番号 */
	public Integer action;
	/** 通知作成日 */
	public String created;
	/** 関連ユーザ情報 */
	public SnsNewsUserDto user;
	/** ユーザー関連複数の場合のユーザーカウント */
	public Integer otherUsersCount;
	/** 投稿関連複数の場合の投稿カウント */
	public Integer postsCount;
	/** 通知対象ユーザーの場合の対象ユーザー(メンションのみ) */
	public SnsNewsTargetUserDto targetUser;
	/** 投稿情報リスト(投稿(コメント or 関連ないいね)に対してアクションの場合にセット） */
	public List<SnsNewsTargetPostDto> targetPosts;
	/** インセンティブ関連の場合のインセンティブ情報 */
	public SnsNewsTargetIncentiveDto incentive;
	/** 有名人インセンティブ関連の場合のインセンティブ情報 */
	public CelebrityIncentiveDto celebrityIncentive;

	/**
	 * アクション番号を取得する。nullの場合例外発生
	 * @throws CoreException
	 */
	public int getAction() throws CoreException {
		// Lets callers get a primitive without unboxing a null; a missing action is reported as a
		// CoreException instead of a NullPointerException.
		if (action == null) {
			throw new CoreException("action is null");
		} else {
			return action.intValue();
		}
	}
	
	public static final Parcelable.Creator<ApiResponseSnsNotificationsNotificationDto> CREATOR = new SnsNotificationsNotificationDtoCreator();
	
	public ApiResponseSnsNotificationsNotificationDto(Parcel in) {
		super();

		notificationIdentifier = in.readString();
		// action, otherUsersCount and postsCount come back from readValue, so they stay null
		// after reading if the server omitted them.
		action = (Integer) in.readValue(Integer.class.getClassLoader());
		created = in.readString();
		user = in.readParcelable(SnsNewsUserDto.class.getClassLoader());
		otherUsersCount = (Integer) in.readValue(Integer.class.getClassLoader());
		postsCount = (Integer) in.readValue(Integer.class.getClassLoader());
		targetUser = in.readParcelable(SnsNewsTargetUserDto.class.getClassLoader());
		targetPosts = in.createTypedArrayList(SnsNewsTargetPostDto.CREATOR);
		incentive = in.readParcelable(SnsNewsTargetIncentiveDto.class.getClassLoader());
		//有名人インセンティブ
		celebrityIncentive = in.readParcelable(CelebrityIncentiveDto.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(notificationIdentifier);
		// action, otherUsersCount and postsCount are written with writeValue, which records null
		// without unboxing.
		out.writeValue(action);
		out.writeString(created);
		// Nested parcelables may be null; writeParcelable records null and readParcelable returns
		// it.
		out.writeParcelable(user, flags);
		out.writeValue(otherUsersCount);
		out.writeValue(postsCount);
		out.writeParcelable(targetUser, flags);
		// The order through targetPosts, incentive and celebrityIncentive must match the Parcel
		// constructor exactly.
		out.writeTypedList(targetPosts);
		out.writeParcelable(incentive, flags);
		//有名人インセンティブ
		out.writeParcelable(celebrityIncentive, flags);
	}

}
