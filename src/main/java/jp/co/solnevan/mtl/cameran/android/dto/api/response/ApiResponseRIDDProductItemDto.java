/*
 * Parcelable product entry describing name, images, URL, date windows, sort order, point cost,
 * requirement statuses and subscription state. It does not extend the base response DTO, so its
 * parcel holds only its own fields. getConsumePointType maps productType to a point-consumption
 * category, and the list DTO sorts these entries with a separate comparator.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RIDD商品DTO
 * 
 */
public class ApiResponseRIDDProductItemDto implements Parcelable {

    /** 必要アプリバージョン */
    public String requireAppVersion;
    /** 商品ID */
    public String productId;
    /** 商品種別 */
    public int productType;
    /** 名称 */
    public String name;
    /** 説明 */
    public String description;
    /** タグライン */
    public String tagline;
    /** アイコンURL */
    public String iconFile;
    /** 画像URL */
    public String image;
    /** サムネイル画像URL */
    public String imageThumbnail;
    /** アクセス先URL */
    public String url;
    /** 開始日時 */
    public long startDate;
    /** 終了日時 */
    public long endDate;
    /** 表示開始日時 */
    public long displayStartDate;
    /** 表示終了日時 */
    public long displayEndDate;
    /** ソート番号 */
    public int sortNo;
    /** 申込済み */
    public boolean subscribe;
    /** 必要ポイント */
    public long requirePoint;
    /** フィルタ毎のインセンティブ識別コード */
    public int filterIncentiveIdentifier;
    /**
     * Requirement status codes kept as plain ints; they are parceled with the other fields but not
     * interpreted in this class.
     */
    public int requireUserStatus;
    public int requireEmailStatus;
    public int requireQuestionnaireStatus;
    /** 商品購入ステータス */
    public int purchaseStatus;
    /** 商品申込済みステータス */
    public int subscribeStatus;
    /** 申込者数 */
    public long subscribeCount;
    /** 注釈 */
    public String annotation;
    /** 注釈ポップアップ */
    public String popupAnnotation;

    public ApiResponseRIDDProductItemDto() {

    }

    /**
     * Reads in writeToParcel's order, which differs from declaration order: requireAppVersion,
     * declared first, is read last, so any new field must be added at the same position in both
     * methods.
     */
    public ApiResponseRIDDProductItemDto(Parcel in) {
        productId = in.readString();
        productType = in.readInt();
        name = in.readString();
        description = in.readString();
        tagline = in.readString();
        iconFile = in.readString();
        image = in.readString();
        imageThumbnail = in.readString();
        url = in.readString();
        startDate = in.readLong();
        endDate = in.readLong();
        displayStartDate = in.readLong();
        displayEndDate = in.readLong();
        sortNo = in.readInt();
        // The boolean travels as one byte; any nonzero byte reads as true, and writeToParcel
        // writes 1 or 0.
        subscribe = in.readByte() == 0 ? false : true;
        requirePoint = in.readLong();
        filterIncentiveIdentifier = in.readInt();
        requireUserStatus = in.readInt();
        requireEmailStatus = in.readInt();
        requireQuestionnaireStatus = in.readInt();
        purchaseStatus = in.readInt();
        subscribeStatus = in.readInt();
        subscribeCount = in.readLong();
        annotation = in.readString();
        popupAnnotation = in.readString();
        requireAppVersion = in.readString();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 商品種別により、ポイント消費するかどうかのリターン。
     */
    public int getConsumePointType() {
        // Example: productType 3 gives 1 and productType 4 gives 2; any type outside 1 to 6, such
        // as 0 or 7, matches no case and returns 0.
        int consumePointType = 0;
        switch (productType) {
            case 1:
            case 3:
            case 5:
                consumePointType = 1;
                break;
            case 2:
            case 4:
            case 6:
                consumePointType = 2;
                break;
        }
        return consumePointType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence identical to the Parcel constructor; Parcel stores no field names, so
        // inserting a value in only one method shifts every later value.
        dest.writeString(productId);
        dest.writeInt(productType);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(tagline);
        dest.writeString(iconFile);
        dest.writeString(image);
        dest.writeString(imageThumbnail);
        dest.writeString(url);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeLong(displayStartDate);
        dest.writeLong(displayEndDate);
        dest.writeInt(sortNo);
        dest.writeByte((byte) (subscribe ? 1 : 0));
        dest.writeLong(requirePoint);
        dest.writeInt(filterIncentiveIdentifier);
        dest.writeInt(requireUserStatus);
        dest.writeInt(requireEmailStatus);
        dest.writeInt(requireQuestionnaireStatus);
        dest.writeInt(purchaseStatus);
        dest.writeInt(subscribeStatus);
        dest.writeLong(subscribeCount);
        dest.writeString(annotation);
        dest.writeString(popupAnnotation);
        dest.writeString(requireAppVersion);
    }
}
