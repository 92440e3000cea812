/*
 * Parcelable record for one filter's sort entry: a key, a sort number, a thumbnail given by
 * resource id or path, a display name and a switch value. It also holds an incentive id, where
 * zero marks a non-incentive filter. FilterSortDtoCreator rebuilds it from a parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

import android.os.Parcel;
import android.os.Parcelable;

// FilterSort Mapping Object
public class FilterSortDto implements Parcelable
{
    public static String PARAM_NAME = FilterSortDto.class.getCanonicalName();

    public int incentiveId;    // Incentive Filter ID (0:Incentive以外)
    public String keyStr;
    public int sortNo;
    public int thumbResId;
    public String thumbResPath;
    public String name;
    public int switchOn;

    /**
     * True for any non-zero incentiveId, negative values included.
     */
    public boolean isIncentive()
    {
        return (incentiveId != 0);
    }

    public FilterSortDto()
    {
        // Incentive以外の場合、incentiveIdは０が設定される
        incentiveId = 0;
    }

    /**
     * Field order here must match writeToParcel exactly, because a Parcel is read by position.
     * Reordering one side shifts every later value; for example, sortNo would receive thumbResId.
     */
    public FilterSortDto(Parcel parcel)
    {
        incentiveId = parcel.readInt();
        keyStr = parcel.readString();
        sortNo = parcel.readInt();
        thumbResId = parcel.readInt();
        thumbResPath = parcel.readString();
        name = parcel.readString();
        switchOn = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag)
    {
        parcel.writeInt(incentiveId);
        parcel.writeString(keyStr);
        parcel.writeInt(sortNo);
        parcel.writeInt(thumbResId);
        parcel.writeString(thumbResPath);
        parcel.writeString(name);
        parcel.writeInt(switchOn);
    }

    public static final Parcelable.Creator<FilterSortDto> CREATOR = new FilterSortDtoCreator();
}
