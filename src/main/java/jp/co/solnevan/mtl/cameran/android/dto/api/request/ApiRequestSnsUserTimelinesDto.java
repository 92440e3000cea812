package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the user feed API; id is the user, identifier the last post read ("0" for the first page).
 */
public class ApiRequestSnsUserTimelinesDto extends ApiRequestDto {

    /**
     * identifier pages through the posts, and id picks the user whose feed is read.
     */
    public String identifier;
    public String id;

    public ApiRequestSnsUserTimelinesDto() {
    }
}
