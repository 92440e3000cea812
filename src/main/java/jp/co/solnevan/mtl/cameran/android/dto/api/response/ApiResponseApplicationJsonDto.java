/*
 * Holds the parsed application.json response: update flags, hashtag lists, alerts, URL schemes,
 * notification banner items and shop data. Each nested holder is a static class whose only
 * constructor takes the enclosing response, so it must be built with that object in hand. The
 * nested holders keep that reference in a package-visible final field. Apart from getUrl on the
 * Questant alert and the default image size of the popular alert, the classes only hold public
 * fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * API : application.json
 * 
 */
public class ApiResponseApplicationJsonDto extends ApiResponseDto {

	/** 強制アップデート */
	public String critical;

	/** 推奨アップデート */
	public String recommend;

	public HashMap<String, List<String>> hashtags;

	/**
	 * Every object reached from alerts takes this response as its parent when it is built.
	 */
	public ApiResponseApplicationJsonAlertDto alerts;
	
	public List<String> installedUrlschemes;

	public List<ApiResponseApplicationJsonNotificationBannerItemDto> romNoticeCelebrities;

	public ApiResponseApplicationJsonShopBadgeDto shopBadge;

	public ApiResponseApplicationJsonShopDto shop;

	/** アラート */
	public static class ApiResponseApplicationJsonAlertDto {

		/** フィルター追加アラート */
		public List<ApiResponseApplicationJsonAlertPopularDto> popularsAlerts;

		/** Questantアラート */
		public ApiResponseApplicationJsonAlertQuestantDto questantAlert;

		/**
		 * The field is set only by the constructor. Because the nested classes are static, this
		 * reference is their only link back to the enclosing response.
		 */
		final ApiResponseApplicationJsonDto parent;

		public ApiResponseApplicationJsonAlertDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}

	/** フィルター追加アラート */
	public static class ApiResponseApplicationJsonAlertPopularDto {

		/** メッセージ */
		public List<ApiResponseApplicationJsonAlertPopularMsgDto> messages;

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

		final ApiResponseApplicationJsonDto parent;

		public ApiResponseApplicationJsonAlertPopularDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
			// Both dimensions start at 390, so they stay 390 unless something assigns them after
			// construction.
			imageWidth = 390;
			imageHeight = 390;
		}
	}

	/** メッセージ */
	public static class ApiResponseApplicationJsonAlertPopularMsgDto {

		/** ロケール */
		public String locale;

		/** タイトル */
		public String title;

		/** メッセージ */
		public String message;

		final ApiResponseApplicationJsonDto parent;

		public ApiResponseApplicationJsonAlertPopularMsgDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}

	/** Questantアラート */
	public static class ApiResponseApplicationJsonAlertQuestantDto {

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

		public ApiResponseApplicationJsonAlertQuestantDto(ApiResponseApplicationJsonDto parent) {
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
			// Returns urlSns when isSns is true and urlRom otherwise, so an unset field comes back
			// as null.
			return isSns ? urlSns : urlRom;
		}
	}

	/** 通知バナー項目 */
	public static class ApiResponseApplicationJsonNotificationBannerItemDto {

		/** 画像URL */
		public String postImageURL;

		/** ユーザーイメージのURL */
		public String userImageURL;

		/** ニュースタイプ */
		public int newsType;

		/** 表示名 */
		public String displayName;

		final ApiResponseApplicationJsonDto parent;
		public ApiResponseApplicationJsonNotificationBannerItemDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}

	/** ショップバッジ */
	public static class ApiResponseApplicationJsonShopBadgeDto {

		public String id;

		/** バッジ情報 */
		public HashMap<String, Integer> badges;

		/**
		 * The shop badge holder keeps the same constructor-set parent link as the other nested
		 * holders.
		 */
		final ApiResponseApplicationJsonDto parent;
		public ApiResponseApplicationJsonShopBadgeDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}

	}

	/** ショップ基本 */
	public static class ApiResponseApplicationJsonShopDto {

		public List<String> ids;

		public String version;

		final ApiResponseApplicationJsonDto parent;

		public ApiResponseApplicationJsonShopDto(ApiResponseApplicationJsonDto parent) {
			this.parent = parent;
		}
	}
}
