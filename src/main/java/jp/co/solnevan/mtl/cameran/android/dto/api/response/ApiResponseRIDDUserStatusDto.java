/*
 * Holds the reward user status reply and parcels it: super handles the base ApiResponseDto fields,
 * then the three statuses follow as ints in the fixed order userStatus, emailStatus,
 * questionnaireStatus.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the reward user status API: userStatus (1 or more when registered), emailStatus and questionnaireStatus (1 when done).
 */
public class ApiResponseRIDDUserStatusDto extends ApiResponseDto implements Parcelable {

    public int userStatus;
    public int emailStatus;
    public int questionnaireStatus;

    public ApiResponseRIDDUserStatusDto() {
    }

    public ApiResponseRIDDUserStatusDto(Parcel in) {
        super(in);
        // Reads must follow writeToParcel's order exactly; because all three are ints, swapping
        // two lines would silently exchange their values instead of failing.
        userStatus = in.readInt();
        emailStatus = in.readInt();
        questionnaireStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(userStatus);
        out.writeInt(emailStatus);
        out.writeInt(questionnaireStatus);
    }

    public static final Parcelable.Creator<ApiResponseRIDDUserStatusDto> CREATOR = new RIDDUserStatusDtoCreator();
}
