package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the single post API; identifier is the post.
 */
public class ApiRequestSnsSingleTimelinesDto extends ApiRequestDto {

    /**
     * Post identifier as a String; null until the caller assigns it.
     */
    public String identifier;

    public ApiRequestSnsSingleTimelinesDto() {
    }
}
