package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

	/** アラート */
	public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertDto {
		
		/** フィルター追加アラート */
		public List<ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularDto> popularsAlerts;

		/** Questantアラート */
		public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertQuestantDto questantAlert;
		
		final ApiResponseApplicationJsonDto parent;
		
		/**
		 * Every nested alert DTO takes the owning response, which is stored once and never
		 * reassigned.
		 */
		public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}
