/*
 * Describes a celebrity incentive with five strings: identifier, subIdentifier, iconFile,
 * description and linkString. It copies them through a Parcel in that order. The Parcel
 * constructor must read them in the same sequence that writeToParcel writes them, or values land
 * in the wrong fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Celebrity incentive API Response Dto
 * 
 */
public class CelebrityIncentiveDto extends ApiResponseDto {

    public String identifier;
    public String subIdentifier;
    public String iconFile;
    public String description;
    public String linkString;

    public CelebrityIncentiveDto() {
        super();
    }

    public CelebrityIncentiveDto(Parcel source) {
        super();
        identifier = source.readString();
        subIdentifier = source.readString();
        iconFile = source.readString();
        description = source.readString();
        linkString = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(subIdentifier);
        dest.writeString(iconFile);
        dest.writeString(description);
        dest.writeString(linkString);
    }
}
