package jp.co.solnevan.mtl.cameran.android.dto.api.response;

	/** 通知バナー項目 */
	public class ApiResponseApplicationJsonDto$ApiResponseApplicationJsonNotificationBannerItemDto {

		/** 画像URL */
		public String postImageURL;
		
		/** ユーザーイメージのURL */
		public String userImageURL;
		
		/** ニュースタイプ */
		public int newsType;

		/** 表示名 */
		public String displayName;

		final ApiResponseApplicationJsonDto parent;
		/**
		 * The parent is fixed at construction. newType stays 0 until it is assigned.
		 */
		public ApiResponseApplicationJsonDto$ApiResponseApplicationJsonNotificationBannerItemDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}
