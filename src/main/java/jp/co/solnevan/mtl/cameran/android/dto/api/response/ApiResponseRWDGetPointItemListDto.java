/*
 * Response for the list of items that earn points: the balance, its expiry, a hasNext paging flag
 * and the items themselves. Each inner item combines server-supplied fields with private view
 * state: an expanded flag, expanded and collapsed heights and a granted-point flag, which in the
 * shown code are reached only through their getters and setters. isInnerAppToApps classifies an
 * item by its pointGrantType.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ポイント可能アイテム一括取得APIのResponseDTO
 * 
 */
public class ApiResponseRWDGetPointItemListDto extends ApiResponseDto {

    /**
     * 所持ポイント
     */
    public long point;

    /**
     * 累積ポイント有効期限
     */
    public long pointExpireLimit;

    /**
     * 付与予定ポイントリスト
     */
    public List<ApiResponseRWDGetPointItemDto> pointItems;

    /**
     * もっと読む
     */
    public boolean hasNext;

    /**
     * 
     * ポイント可能アイテム一括取得APIのResponseDTO 付与予定ポイントDTO
     * 
     */
    public class ApiResponseRWDGetPointItemDto {

        /** ポイント付与ID */
        public String pointGrantId;

        /**
         * ポイント付与タイプ 0: アプリ(UR) 1: アプリ(Ads) 2: アンケート 3: ホットワード検索
         */
        public int pointGrantType;

        /**
         * 優先度
         */
        public int sortNo;

        /**
         * 名称
         */
        public String name;

        /**
         * タグライン
         */
        public String tagline;

        /**
         * 説明
         */
        public String description;

        /**
         * 画像ファイル
         */
        public String image;

        /**
         * サムネイル画像
         */
        public String imageThumbnail;

        /**
         * アイコンファイル
         */
        public String iconFile;

        /**
         * 接続先Url
         */
        public String url;

        /**
         * アンケート言語
         */
        public String locale;

        /**
         * アンケート本体
         */
        public String questionnaire;

        /**
         * URLスキーム
         */
        public String urlScheme;

        /**
         * 取得ポイント
         */
        public long getPoint;

        /**
         * アプリ含有在庫数
         */
        public int stock;

        /**
         * アプリ含有合計在庫数
         */
        public int stockAll;

        /**
         * 付与有効期限日
         */
        public long startDate;

        /**
         * 付与期限日
         */
        public long endDate;

        /**
         * 表示期限日
         */
        public long displayEndDate;

        /**
         * ポイント取得ステータス 0: 未取得 1: 取得 2: 取得済み
         */
        public int pointGetStatus;

        /**
         * インナーアプリストアアプリパッケージ名
         */
        public String appPackageName;

        /**
         * アプリ名
         */
        public String appName;

        /**
         * クラス名(AndroidのActivity識別名)
         */
        public String appClassName;

        /**
         * ポイント取得時有効期限日
         */
        public long expireDate;

        /**
         * リストの拡張・縮小状態フラグ
         */
        private boolean mIsExpanded;

        /**
         * リストレイアウトの拡張時の高さ
         */
        private int mExpandedHeight;

        /**
         * リストレイアウトの縮小時の高さ
         */
        private int mCollapsedHeight;

        /**
         * ポイント取得成功フラグ
         */
        private boolean mIsGrantedPoint;

        /**
         * 拡張・縮小状態を取得する。
         */
        public boolean isExpanded() {
            // False until setExpanded(true) is called; no other method in this class changes it.
            return mIsExpanded;
        }

        /**
         * 拡張・縮小状態をセットする。
         * @param isExpanded 
         */
        public void setExpanded(boolean isExpanded) {
            // Only flips the flag and leaves both heights as last set, so a caller toggling the
            // row reads the matching value from getExpandedHeight or getCollapsedHeight.
            this.mIsExpanded = isExpanded;
        }

        /**
         * 拡張時の高さを取得する。
         */
        public int getExpandedHeight() {
            // Zero until setExpandedHeight runs; the class measures nothing itself.
            return mExpandedHeight;
        }

        /**
         * 拡張時の高さをセットする。
         * @param height
         */
        public void setExpandedHeight(int height) {
            // Stores the value as given, with no checks, so zero or negative heights are kept.
            this.mExpandedHeight = height;
        }

        /**
         * 縮小時の高さを取得する。
         */
        public int getCollapsedHeight() {
            // Zero until setCollapsedHeight runs.
            return mCollapsedHeight;
        }

        /**
         * 縮小時の高さをセットする。
         * @param height
         */
        public void setCollapsedHeight(int height) {
            this.mCollapsedHeight = height;
        }

        /**
         * ポイント取得フラグを取得する。
         */
        public boolean isIsGrantedPoint() {
            // False by default and set only through setIsGrantedPoint, separate from
            // pointGetStatus.
            return mIsGrantedPoint;
        }

        /**
         * ポイント取得フラグをセットする。
         * @param isGrantedPoint
         */
        public void setIsGrantedPoint(boolean isGrantedPoint) {
            // Changes only this flag; pointGetStatus and getPoint keep their received values.
            this.mIsGrantedPoint = isGrantedPoint;
        }

        /**
         * インナーアプストアとして開くかどうかをリターンする。
         */
        public boolean isInnerAppToApps() {
            // True for pointGrantType 0 or 1; type 2, type 3 or any other value gives false.
            return pointGrantType == 0 || pointGrantType == 1;
        }
    }
}
