/*
 * Suggestion entry for the post-title input, holding either a user with identifier, name and icon,
 * or a hashtag candidate built by the factories.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * 投稿画面/ 投稿写真タイトル入力部分の予測リスト
 */
public class ApiResponseInputSuggestDto extends ApiResponseDto {

    /**
     * ISS編集タグ表示名
     */
    public String editTextDisplayName;

    public String identifier;
    public String cameranId;
    public String displayName;
    public String iconFile;

    // ハッシュタグ候補のヘッダーかどうか
    public boolean isHeader;

    /**
     * Hashtag candidate: the same text fills both the edit-text name and the display name, and
     * isHeader stays false.
     */
    public static ApiResponseInputSuggestDto newInstanceForHashtag(String editTextDisplayName) {
        ApiResponseInputSuggestDto dto = new ApiResponseInputSuggestDto();
        dto.editTextDisplayName = editTextDisplayName;
        dto.displayName = editTextDisplayName;
        return dto;
    }

    /**
     * Identical to newInstanceForHashtag except that isHeader is set, marking the entry as a
     * section header.
     */
    public static ApiResponseInputSuggestDto newInstanceForHashtagHeader(String editTextDisplayName) {
        ApiResponseInputSuggestDto dto = new ApiResponseInputSuggestDto();
        dto.editTextDisplayName = editTextDisplayName;
        dto.displayName = editTextDisplayName;
        dto.isHeader = true;
        return dto;
    }
}
