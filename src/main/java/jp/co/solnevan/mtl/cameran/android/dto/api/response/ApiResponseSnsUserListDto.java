/*
 * Holds a user-list response as a list of accounts, parcelled as a typed list. Each account is
 * rebuilt through the account class's CREATOR.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * User list API Response Dto 
 * 
 */
public class ApiResponseSnsUserListDto extends ApiResponseDto {

	public List<ApiResponseSnsAccountsAccountDto> likes;

    public ApiResponseSnsUserListDto() {
        super();
    }

    public ApiResponseSnsUserListDto(Parcel source) {
        super();
        likes = source.createTypedArrayList(ApiResponseSnsAccountsAccountDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(likes);
    }
}
