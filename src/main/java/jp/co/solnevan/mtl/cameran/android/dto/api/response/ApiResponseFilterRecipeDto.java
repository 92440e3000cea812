package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * 配信フィルタ用のレシピモデル
 */
public class ApiResponseFilterRecipeDto extends ApiResponseDto {
	/** 顔フラグ */
	public boolean face = false;
	/** レシピ詳細 */
	public List<ApiResponseFilterRecipeDetailDto> recipe;
}
