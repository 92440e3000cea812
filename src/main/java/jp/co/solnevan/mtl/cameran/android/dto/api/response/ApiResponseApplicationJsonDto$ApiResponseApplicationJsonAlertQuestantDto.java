package jp.co.solnevan.mtl.cameran.android.dto.api.response;

		/** Questantアラート */
		public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertQuestantDto {
			
			/** 有効・無効 */
			public int enable;
			
			/** ID */
			public String id;
			
			/** URL（SNS） */
			public String urlSns;
			
			/** URL（ROM） */
			public String urlRom;
			
			/** 非表示の記事ID */
			public String exclusionIds;
			
			/** ダイアログに表示する説明文 */
			public String dialogMessage;

			final ApiResponseApplicationJsonDto parent;
			
			/**
			 * The parent is fixed at construction. All other fields start at their Java defaults:
			 * 0 for enable, null for the strings.
			 */
			public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertQuestantDto(ApiResponseApplicationJsonDto parent) {
				this.parent = parent;
			}
			
			/**
			 * URLを取得します。
			 * 
			 * @param isSns
			 *            true：SNS false:ROM
			 * @return URL
			 */
			public String getUrl(boolean isSns) {
				// Returns urlSns when true and urlRom otherwise. Either may be null if it was
				// never set.
				return isSns ? urlSns : urlRom;
			}
		}
