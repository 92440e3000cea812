package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

	/** ショップ基本 */
	public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopDto {
		
		public List<String> ids;
		
		public String version;
		
		final ApiResponseApplicationJsonDto parent;
		
		/**
		 * ids and version stay null until they are assigned.
		 */
		public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonShopDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}
