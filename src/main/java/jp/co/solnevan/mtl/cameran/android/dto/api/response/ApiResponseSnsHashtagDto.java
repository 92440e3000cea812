/*
 * Holds one completed hashtag text from the suggestion response; newInstance builds an instance
 * locally from a string.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ハッシュタグサジェスト取得APIのレスポンスDto
 */
public class ApiResponseSnsHashtagDto extends ApiResponseDto{
    
    /***################## Response Start ############################# */
    /** 補完後のテキスト */
    public String hashtag;
    /***################## Response End ############################# */
    public static ApiResponseSnsHashtagDto newInstance(String hashtag) {
        // Only hashtag is set, and every other field keeps the value the default constructor gives
        // it.
        ApiResponseSnsHashtagDto instance = new ApiResponseSnsHashtagDto();
        instance.hashtag = hashtag;
        return instance;
    }
}
