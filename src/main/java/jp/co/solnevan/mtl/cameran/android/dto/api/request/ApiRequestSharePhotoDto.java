/*
 * Holds a comment and an image file path for one upload request. The request survives passing
 * through a Parcel because reads mirror writes.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the photo share API; photo is the path of the image file to upload.
 */
public class ApiRequestSharePhotoDto extends ApiRequestDto implements Parcelable {

    public String comment;
    /**
     * Only this path string travels through the parcel. The image bytes stay in the file it names.
     */
    public String photo;

    public ApiRequestSharePhotoDto() {
    }

    public ApiRequestSharePhotoDto(Parcel in) {
        super(in);
        comment = in.readString();
        photo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(comment);
        out.writeString(photo);
    }

    public static final Parcelable.Creator<ApiRequestSharePhotoDto> CREATOR = new ApiRequestSharePhotoDtoCreator();
}
