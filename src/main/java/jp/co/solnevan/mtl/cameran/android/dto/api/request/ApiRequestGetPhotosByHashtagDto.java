/*
 * Request DTO adding a hashtag and a last-post identifier string to ApiRequestDto, with no parcel
 * code of its own.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestGetPhotosByHashtagDto extends ApiRequestDto {
    public String hashtag;
    public String lastPostIdentifier;
}
