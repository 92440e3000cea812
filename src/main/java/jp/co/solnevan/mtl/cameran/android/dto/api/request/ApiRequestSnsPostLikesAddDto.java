package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the like API; the identifier that is not liked is "0".
 */
public class ApiRequestSnsPostLikesAddDto extends ApiRequestDto {

    /**
     * Set the one not being liked to "0"; liking a post leaves commentIdentifier "0".
     */
    public String postIdentifier;
    public String commentIdentifier;

    public ApiRequestSnsPostLikesAddDto() {
    }
}
