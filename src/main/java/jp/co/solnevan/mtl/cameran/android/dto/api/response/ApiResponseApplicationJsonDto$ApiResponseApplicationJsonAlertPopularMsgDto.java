package jp.co.solnevan.mtl.cameran.android.dto.api.response;

			/** メッセージ */
			public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularMsgDto {
				
				/** ロケール */
				public String locale;
				
				/** タイトル */
				public String title;
				
				/** メッセージ */
				public String message;

				final ApiResponseApplicationJsonDto parent;
				
				/**
				 * The parent is fixed at construction, as in the other nested DTOs.
				 */
				public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularMsgDto(ApiResponseApplicationJsonDto parent) {
					this.parent = parent;
				}
			}
