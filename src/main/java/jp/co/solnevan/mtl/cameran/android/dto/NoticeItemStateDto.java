/*
 * Parcelable record of a notice item's key string, sort key and new-notice value, rebuilt from a
 * parcel by NoticeItemStateDtoCreator. The no-argument constructor leaves a null key and zero
 * integers.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

// NoticeItemsState Mapping Object
public class NoticeItemStateDto implements Parcelable
{
    public static String PARAM_NAME = NoticeItemStateDto.class.getCanonicalName();

    public String keyStr;
    public int sortKey;
    public int newNotice;

    public NoticeItemStateDto()
    {
    }

    /**
     * Reads keyStr, sortKey and newNotice in the order writeToParcel writes them, so the two
     * methods must change together.
     */
    public NoticeItemStateDto(Parcel parcel)
    {
        keyStr = parcel.readString();
        sortKey = parcel.readInt();
        newNotice = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeString(keyStr);
        parcel.writeInt(sortKey);
        parcel.writeInt(newNotice);
    }

    public static final Parcelable.Creator<NoticeItemStateDto> CREATOR = new NoticeItemStateDtoCreator();
}
