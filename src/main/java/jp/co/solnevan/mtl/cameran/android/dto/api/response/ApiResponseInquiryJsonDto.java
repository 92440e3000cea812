/*
 * Maps each key to a list of categories, each with its detail strings, for the inquiry form.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * インフォメーションjson取得API レスポンスDTO
 * 
 */
public class ApiResponseInquiryJsonDto extends ApiResponseDto {

    /**
     * Default file name for this JSON, exposed as a constant; nothing in this class reads it.
     */
    public static final String DEFAULT_JSON = "inquiry.json";

    public HashMap<String, List<ApiResponseInquiryJsonCategoryDto>> inquiryFormats;

    /**
     * インフォメーションCategoryDto
     * 
     */
    public class ApiResponseInquiryJsonCategoryDto {

        public String category;

        public List<String> details;
    }
}
