package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the bulk follow API; userIdentifiers is a comma-separated list.
 */
public class ApiRequestBulkFollowDto extends ApiRequestDto {

    /**
     * Identifiers joined by commas, e.g. "12,34,56" for three users.
     */
    public String userIdentifiers;

    public ApiRequestBulkFollowDto() {
    }
}
