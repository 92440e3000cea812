package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.HashMap;

	/** ショップバッジ */
	public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopBadgeDto {

		public String id;

		/** バッジ情報 */
		public HashMap<String, Integer> badges;

		final ApiResponseApplicationJsonDto parent;
		/**
		 * badges maps a key to a count and is null until it is assigned.
		 */
		public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopBadgeDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
		
	}
