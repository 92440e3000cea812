/*
 * Same layout as the share-photo response: a share URL and an image URL, parcelled after the
 * base-class state so that both sides stay aligned.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * /api.smt sns.sharePhoto
 */
public class ApiResponseShareSnsPhotoDto extends ApiResponseDto implements Parcelable {

    /** 共有用URL */
    public String url;
    
    /** 正方形以外の写真のプレビュー要 */
    public String imageUrl;
    
  public static final String PARAM_KEY = ApiResponseShareSnsPhotoDto.class.getCanonicalName();

    public static final Parcelable.Creator<ApiResponseShareSnsPhotoDto> CREATOR = new ShareSnsPhotoDtoCreator();

    public ApiResponseShareSnsPhotoDto() {
    }

    /**
     * Reads base state through super(in) first, then url and imageUrl, matching the write order
     * below exactly.
     */
    public ApiResponseShareSnsPhotoDto(Parcel in) {
        super(in);
        
        url = in.readString();
        imageUrl = in.readString();
    }
    
    /*** 書き込み ***/
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base state goes first so that the constructor's super(in) consumes it before the two
        // strings.
        super.writeToParcel(out, flags);
        
        out.writeString(url);
        out.writeString(imageUrl);
    }
}
