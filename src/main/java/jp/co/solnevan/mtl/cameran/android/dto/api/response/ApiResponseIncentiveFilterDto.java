/*
 * Wraps a list of incentive filter entries and parcels it after the base DTO fields using each
 * entry's own parcel format.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseIncentiveFilterDto extends ApiResponseDto {

    public List<ApiResponseIncentiveFilterDetailDto> incentiveFiltersInfo;

    public ApiResponseIncentiveFilterDto() {
    }

    public ApiResponseIncentiveFilterDto(Parcel in) {
        super(in);
        // Relies on the entry class's CREATOR and must mirror writeTypedList below.
        incentiveFiltersInfo = in
                .createTypedArrayList(ApiResponseIncentiveFilterDetailDto.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(incentiveFiltersInfo);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Entries are concatenated using their own toString, with no separator between them.
        for (ApiResponseIncentiveFilterDetailDto filter : incentiveFiltersInfo) {
            builder.append(filter);
        }
        return builder.toString();
    }
}
