package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

/**
 * Request of the news API; viewType 0 is the own news, 1 the news of followed users.
 */
public class ApiRequestSnsNotificationDto extends ApiRequestDto {

    /**
     * An int field defaults to 0, so an unset viewType asks for the own news.
     */
    public int viewType;

    public ApiRequestSnsNotificationDto() {
    }
}
