/*
 * Parcelable response entry pairing an incentive identifier with a completion flag, parceled as
 * the base DTO fields followed by the two ints.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseIncentiveFilterDetailDto extends ApiResponseDto {
    /**
     * 該当するインセンティブISSコード.
     */
    public int incentiveIdentifier;
    /**
     * 最新インセンティブを完了済みにするかどうか
     * 1：完了済みにする
     *
     * その他：完了済みにしない
     */
    public int completeType;

    public ApiResponseIncentiveFilterDetailDto() {
    }

    /**
     * Reads the base fields first, then incentiveIdentifier and completeType in the order
     * writeToParcel writes them; changing either order scrambles the unparceled values.
     */
    public ApiResponseIncentiveFilterDetailDto(Parcel in) {
        super(in);
        incentiveIdentifier = in.readInt();
        completeType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(incentiveIdentifier);
        dest.writeInt(completeType);
    }

    /**
     * Used by ApiResponseIncentiveFilterDto to rebuild its typed list from a parcel.
     */
    public static final Parcelable.Creator<ApiResponseIncentiveFilterDetailDto> CREATOR = new Parcelable.Creator<ApiResponseIncentiveFilterDetailDto>() {
        public ApiResponseIncentiveFilterDetailDto createFromParcel(Parcel in) {
            return new ApiResponseIncentiveFilterDetailDto(in);
        }

        public ApiResponseIncentiveFilterDetailDto[] newArray(int size) {
            return new ApiResponseIncentiveFilterDetailDto[size];
        }
    };

    /**
     * Example output: "incentiveIdentifier:5 completeType:1".
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("incentiveIdentifier:").append(incentiveIdentifier)
                .append(" completeType:").append(completeType);
        return builder.toString();
    }
}
