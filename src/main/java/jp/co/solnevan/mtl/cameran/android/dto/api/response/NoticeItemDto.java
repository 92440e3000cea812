/*
 * Holds one notice entry as plain public fields and carries it through a Parcel, writing and
 * reading its four strings and three ints in one fixed sequence.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeItemDto implements Parcelable {

    public int sortKey;

    public String keyStr;
    public String title;
    public String timestamp;
    public String content;

    public int version;

    public int newNotice;

    /**
     * コンストラクタ
     */
    public NoticeItemDto(){
    }

    /**
     * Parcelableとして生成時のコンストラクタ
     * @param in
     */
    public NoticeItemDto(Parcel in) {
        // keyStr is read before sortKey even though sortKey is declared first. This sequence must
        // mirror writeToParcel exactly, or ints and strings are taken from the wrong positions.
        keyStr = in.readString();
        sortKey = in.readInt();
        title = in.readString();
        timestamp = in.readString();
        content = in.readString();
        version = in.readInt();
        newNotice = in.readInt();
    }

    public static int NEW_NOTICE = 1;
    public static int OLD_NOTICE = 0;

    /**
     * Fully qualified name of this class, computed once when the class loads.
     */
    public static String PARAM_NAME = NoticeItemDto.class.getCanonicalName();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is keyStr, sortKey, title, timestamp, content, version, newNotice, the same
        // order the Parcel constructor reads.
        dest.writeString(keyStr);
        dest.writeInt(sortKey);
        dest.writeString(title);
        dest.writeString(timestamp);
        dest.writeString(content);
        dest.writeInt(version);
        dest.writeInt(newNotice);
    }

    public static final Parcelable.Creator<NoticeItemDto> CREATOR = new NoticeItemDtoCreator();
}
