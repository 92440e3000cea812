package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

		/** フィルター追加アラート */
		public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularDto {

			/** メッセージ */
			public List<ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularMsgDto> messages;

			/** アラートID */
			public String alertId;

			/** 画像URL */
			public String imageurl;

			/** 画像の幅 */
			public int imageWidth;

			/** 画像の高さ */
			public int imageHeight;

			/** 開始アプリバージョン */
			public String fromVer;

			/** アラート表示の開始すべき日時 */
			public String startDate;

			/** アラート表示の終了すべき日時 */
			public String endDate;
			
			/**
			 * This points back to the response this alert came from.
			 */
			final ApiResponseApplicationJsonDto parent;

			public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonAlertPopularDto(ApiResponseApplicationJsonDto parent) {
				this.parent = parent;
				// The size defaults to 390 by 390 until a value overwrites these fields.
				imageWidth = 390;
				imageHeight = 390;
			}
		}
