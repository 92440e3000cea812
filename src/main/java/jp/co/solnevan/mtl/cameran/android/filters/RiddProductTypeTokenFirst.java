/*
 * A Gson TypeToken subclass that captures the generic type List of ApiResponseRIDDProductItemDto,
 * so the parameterized type is kept at runtime for deserialization.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;

import com.google.gson.reflect.TypeToken;

/**
 * RIDD商品リストの型情報
 */
class RiddProductTypeTokenFirst extends TypeToken<List<ApiResponseRIDDProductItemDto>> {
	final UserInfoManager store;
	
	// コンストラクタ
	RiddProductTypeTokenFirst(UserInfoManager store) {
		super();
		this.store = store;
    }
}
