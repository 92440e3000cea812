/*
 * Holds the two URLs returned when a photo is shared and makes the object Parcelable, with
 * base-class state written before url and imageUrl.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * sns.sharePhoto APIのレスポンスDto
 */
public class ApiResponseSharePhotoDto extends ApiResponseDto implements Parcelable {

    /** 共有写真URL */
    public String url;
    
    /** 共有画像URL */
    public String imageUrl;
    
    public static final String PARAM_KEY = ApiResponseSharePhotoDto.class.getCanonicalName();

    /**
     * Creator that the Parcel machinery uses to rebuild instances.
     */
    public static final Parcelable.Creator<ApiResponseSharePhotoDto> CREATOR = new SharePhotoDtoCreator();

    public ApiResponseSharePhotoDto() {
    }

    /**
     * Must read in the same order that writeToParcel writes: base state through super(in), then
     * url, then imageUrl.
     */
    public ApiResponseSharePhotoDto(Parcel in) {
        super(in);
        url = in.readString();
        imageUrl = in.readString();
    }

    /*** 書き込み ***/
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(url);
        out.writeString(imageUrl);
    }

}
