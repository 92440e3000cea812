/*
 * Creator for ApiRequestNoticeDto Parcel transport. createFromParcel calls readDto, which invokes
 * the DTO's Parcel constructor, and newArray calls newDtoArray to allocate a typed array.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR for ApiRequestNotice.
 *
 */
final class ApiRequestNoticeDtoCreator
							implements Parcelable.Creator<ApiRequestNoticeDto> {

	/**
	 * Returns one new instance per call.
	 */
	public ApiRequestNoticeDto readDto(Parcel in) {
		return new ApiRequestNoticeDto(in);
	}

	public ApiRequestNoticeDto[] newDtoArray(int size) {
		return new ApiRequestNoticeDto[size];
	}

    @Override
	public ApiRequestNoticeDto createFromParcel(Parcel in) {
        return readDto(in);
    }

    @Override
	public ApiRequestNoticeDto[] newArray(int size) {
        return newDtoArray(size);
    }

}
