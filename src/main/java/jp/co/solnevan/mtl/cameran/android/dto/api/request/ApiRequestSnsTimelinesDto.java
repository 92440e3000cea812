package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the timeline API; identifier is the last post read ("0" for the first page).
 */
public class ApiRequestSnsTimelinesDto extends ApiRequestDto {

    /**
     * A String, so the first page is requested with the text "0", not a number.
     */
    public String identifier;

    public ApiRequestSnsTimelinesDto() {
    }
}
