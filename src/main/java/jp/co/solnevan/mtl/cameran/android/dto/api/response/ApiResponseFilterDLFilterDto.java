/*
 * Parcelable record of one dynamically loaded filter that keeps its URL encrypted in memory and
 * derives a size label, a zip file name and a completeness check from its fields. setFilterUrl
 * encrypts and stores only http-prefixed input, and getFilterUrl decrypts any stored non-empty
 * value not starting with "http", so getZipFileName and hasAllData work on the plain URL.
 * writeToParcel and the Parcel constructor must list fields in the same order, after the
 * superclass's own fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * ダイナミックロード時のフィルタ
 */
public class ApiResponseFilterDLFilterDto extends ApiResponseDto {
	/** フィルタ識別子 */
	public int incentiveIdentifier;
	/** フィルタキーID */
	public String keyStr;
	/** フィルタ名 */
	public String disp;
	/** フィルタタイプ */
	public int type;
	/** ダウンロードタイプ */
	public int downloadType;
	/** フィルタURL */
	private String filterUrl;
	/** ディレクトリ名 */
	public String directory;
	/** 表示優先順位 */
	public int sortKey;
	/** ファイルサイズ */
	public int fileByteSize;
	/** バイナリMD5 */
	public String fileMd5;
	/** エフェクトアイコンの新着フラグを出す順番 */
	public int newPosition;
	/** 新着フラグ */
	public int newFlg;
	/** 更新日時 */
	public String timestamp;
	/** フィルタデータバージョン */
	public int version;
	/** 表示するかどうか */
	public int show = 1;
	/**
	 * -1 means the display order has not been computed yet, which alreadyCalcShowNo tests. dispNo
	 * also starts at -1, and since clone, toString and the parcel code leave it out, copies and
	 * unparceled objects hold -1.
	 */
	public int showNo = -1;
	public int dispNo = -1;

	/**
	 * 表示順番が算出済か
	 */
	public boolean alreadyCalcShowNo() {
		return showNo != -1;
	}

	/**
	 * クローン (shallow)
	 */
	@Override
	public ApiResponseFilterDLFilterDto clone() {
		// Fields are copied one by one, including the inherited error and status. filterUrl is
		// assigned directly rather than through setFilterUrl, so the copy keeps the stored
		// encrypted form instead of encrypting it a second time.
		ApiResponseFilterDLFilterDto dto = new ApiResponseFilterDLFilterDto();

		dto.directory = this.directory;
		dto.disp = this.disp;
		dto.downloadType = this.downloadType;
		dto.error = this.error;
		dto.fileByteSize = this.fileByteSize;
		dto.fileMd5 = this.fileMd5;
		dto.filterUrl = this.filterUrl;
		dto.incentiveIdentifier = this.incentiveIdentifier;
		dto.keyStr = this.keyStr;
		dto.newFlg = this.newFlg;
		dto.newPosition = this.newPosition;
		dto.show = this.show;
		dto.showNo = this.showNo;
		dto.sortKey = this.sortKey;
		dto.status = this.status;
		dto.timestamp = this.timestamp;
		dto.type = this.type;
		dto.version = this.version;

		return dto;
	}

	/**
	 * ファイルサイズを文字列として取得する
	 */
	public String getFileSizeString() {
		// Decimal megabytes (1,000,000 bytes), rounded up to one decimal place: 2,340,001 bytes
		// gives 2.340001, which becomes "2.4".
		double size = (double) fileByteSize / (double) (1000 * 1000);
		BigDecimal big = new BigDecimal(size).setScale(1, RoundingMode.UP);
		return big.toString();
	}

	/**
	 * フィルタURLを取得
	 *
	 * @throws CoreException
	 */
	public String getFilterUrl() throws CoreException {
		// A value StringUtils.isNotEmpty rejects is returned unchanged, with no decryption
		// attempted.
		if (!StringUtils.isNotEmpty(filterUrl)) {
			return filterUrl;
		}

		// A stored value not starting with "http" is taken as the encrypted form written by
		// setFilterUrl and decrypted; a CoreException from CipherUtils.decrypt reaches the caller.
		if (!filterUrl.startsWith("http")) {
			return CipherUtils.decrypt(filterUrl, true);
		}

		return filterUrl;
	}

	/**
	 * Returns the stored form, which is encrypted whenever it was set through setFilterUrl.
	 */
	public String getFilterUrlNoDecrypt() {
		return filterUrl;
	}

	/**
	 * zipファイル名を取得
	 *
	 * @throws CoreException
	 */
	public String getZipFileName() throws CoreException {
		// Keeps the last "/" segment of the decrypted URL: "a/b/filter.zip" gives "filter.zip".
		// String.split drops trailing empty strings, so "a/b/" gives "b".
		String zipFileName = getFilterUrl();
		if (StringUtils.isEmpty(zipFileName)) {
			return zipFileName;
		}
		String array[] = zipFileName.split("/");
		zipFileName = array[array.length - 1];
		return zipFileName;
	}

	public boolean hasAllData() {
		// Only identifiers 1 to 9 or downloadType 1 need the full set of fields; every other
		// filter counts as complete.
		if ((1 <= incentiveIdentifier && incentiveIdentifier <= 9) || downloadType == 1) {
			if (StringUtils.isEmpty(keyStr)) {
				return false;
			}
			if (StringUtils.isEmpty(disp)) {
				return false;
			}
			if (StringUtils.isEmpty(filterUrl)) {
				return false;
			}
			if (StringUtils.isEmpty(directory)) {
				return false;
			}
			if (StringUtils.isEmpty(fileMd5)) {
				return false;
			}
			try {
				// The stored URL must also decrypt to a string starting with "http"; a decryption
				// failure counts as missing data instead of propagating.
				String url = getFilterUrl();
				if (StringUtils.isEmpty(url)) {
					return false;
				}

				if (!url.startsWith("http")) {
					return false;
				}
			} catch (CoreException e) {
				return false;
			}

		}

		return true;
	}

	/**
	 * Any nonzero identifier, negative ones included, counts as an incentive filter.
	 */
	public boolean isIncentiveFilter() {
		// 通常フィルタは0
		// そうでない場合はインセンティブフラグ
		if (this.incentiveIdentifier == 0) {
			return false;
		}
		return true;
	}

	/**
	 * フィルタURLを設定する
	 */
	public void setFilterUrl(String filterUrl) {
		// Empty or non-http input is ignored and leaves the previous value in place.
		if (StringUtils.isNotEmpty(filterUrl) && filterUrl.startsWith("http")) {
			this.filterUrl = CipherUtils.encrypt(filterUrl);
		}
	}

	@Override
	public String toString() {
		return "{incentiveIdentifier:" + incentiveIdentifier + " keyStr:" + keyStr + " disp:" + disp + " type:" + type + " downloadType:" + downloadType + " filterUrl:"
				+ filterUrl + " directory:" + directory + " sortKey:" + sortKey + " fileByteSize:" + fileByteSize + " fileMd5:" + fileMd5 + " newPosition:" + newPosition
				+ " newFlg:" + newFlg + " timestamp:" + timestamp + " version:" + version + " show:" + show + " showNo:" + showNo + "}";
	}

	/**
	 * Order here must match the Parcel constructor exactly; adding a field means inserting it at
	 * the same position on both sides.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(incentiveIdentifier);
		dest.writeString(keyStr);
		dest.writeString(disp);
		dest.writeInt(type);
		dest.writeInt(downloadType);
		dest.writeString(filterUrl);
		dest.writeString(directory);
		dest.writeInt(sortKey);
		dest.writeInt(fileByteSize);
		dest.writeString(fileMd5);
		dest.writeInt(newPosition);
		dest.writeInt(newFlg);
		dest.writeString(timestamp);
		dest.writeInt(version);
		dest.writeInt(show);
		dest.writeInt(showNo);
	}

	/**
	 * Android finds this public static CREATOR field by name when unparceling this type.
	 */
	public static final Parcelable.Creator<ApiResponseFilterDLFilterDto> CREATOR = new FilterDLFilterDtoCreator();

	public ApiResponseFilterDLFilterDto() {
		super();
	}

	/**
	 * filterUrl is read straight into the field, so the encrypted form that was written stays
	 * encrypted.
	 */
	public ApiResponseFilterDLFilterDto(Parcel in) {
		super(in);
		incentiveIdentifier = in.readInt();
		keyStr = in.readString();
		disp = in.readString();
		type = in.readInt();
		downloadType = in.readInt();
		filterUrl = in.readString();
		directory = in.readString();
		sortKey = in.readInt();
		fileByteSize = in.readInt();
		fileMd5 = in.readString();
		newPosition = in.readInt();
		newFlg = in.readInt();
		timestamp = in.readString();
		version = in.readInt();
		show = in.readInt();
		showNo = in.readInt();
	}

}
