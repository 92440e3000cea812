/*
 * Holds the fields of an incoming RIDD email link and passes them between components as a
 * Parcelable, with RIDDEmailDtoCreator rebuilding instances from a Parcel.
 */
package jp.co.solnevan.mtl.cameran.android.dto.ridd;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class RIDDEmailDto implements Parcelable {
	public String token;
	public String userIdentifier;
	public String shopUserIdentifier;
	public String productIdentifier;
	public String extra;
	public int expired;

	public static final Parcelable.Creator<RIDDEmailDto> CREATOR = new RIDDEmailDtoCreator();

	public RIDDEmailDto(){}

	/**
	 * Reads the fields in exactly the order that writeToParcel writes them, so changing one side
	 * without the other shifts every later value.
	 */
	public RIDDEmailDto(Parcel in) {
		token = in.readString();
		userIdentifier = in.readString();
		shopUserIdentifier = in.readString();
		productIdentifier = in.readString();
		extra = in.readString();
		expired = in.readInt();
	}

	/**
	 * Maps the last path segment to token and the id, targetId and productId query parameters to
	 * the identifiers, and leaves extra null.
	 */
	public RIDDEmailDto(Uri data) {
		token = data.getLastPathSegment();
		userIdentifier = data.getQueryParameter("id");
		shopUserIdentifier = data.getQueryParameter("targetId");
		productIdentifier = data.getQueryParameter("productId");

		// A missing or non-numeric expire parameter makes Integer.valueOf throw, so expired falls
		// back to 0; for example, expire=30 gives 30 and expire=abc gives 0.
		try {
			expired = Integer.valueOf(data.getQueryParameter("expire"));
		} catch (Exception e) {
			expired = 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(token);
		out.writeString(userIdentifier);
		out.writeString(shopUserIdentifier);
		out.writeString(productIdentifier);
		out.writeString(extra);
		out.writeInt(expired);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{emalToken=").append(token);
		builder.append(",userIdentifier=").append(userIdentifier);
		builder.append(",shopUserIdentifier=").append(shopUserIdentifier);
		builder.append(",productIdentifier=").append(productIdentifier);
		builder.append(",expired=").append(expired);
		return builder.append("}").toString();
	}
}
