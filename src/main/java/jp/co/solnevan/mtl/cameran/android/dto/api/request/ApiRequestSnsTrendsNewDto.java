package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the new posts API; identifier is the last post read ("0" for the first page).
 */
public class ApiRequestSnsTrendsNewDto extends ApiRequestDto {

    /**
     * The last post read pages the list; use the text "0" to start from the top.
     */
    public String identifier;

    public ApiRequestSnsTrendsNewDto() {
    }
}
