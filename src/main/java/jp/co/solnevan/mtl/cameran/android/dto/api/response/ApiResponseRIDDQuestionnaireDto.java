/*
 * Questionnaire answer response with a validation-failure flag and a set of per-field error
 * strings for the submitted profile items.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDD アンケートAPI 質問回答API レスポンスDTO
 */
public class ApiResponseRIDDQuestionnaireDto extends ApiResponseDto {

    public boolean hasValidationError;

    public ApiResponseRIDDQuestionnaireValidationErrorDto validationErrors;

    /**
     * Each string corresponds to one submitted input field of the questionnaire.
     */
    public class ApiResponseRIDDQuestionnaireValidationErrorDto {

        public String autoLogin;

        public String cameranMmKbn;

        public String lastName;

        public String firstName;

        public String lastNameKana;

        public String firstNameKana;

        public String gender;

        public String birthday;
    }
}
