/*
 * Response carrying the user's point balance, its expiry timestamp and a list of purchasable
 * items, each item an instance of an inner class tied to an outer list object. Static factories
 * build items, including marker items whose productId is "header" or "footer". Item helpers derive
 * display text by splitting the description on newlines: getDescription produces the array that
 * getTitle and getSubTitle take, while getPoint does its own split.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseIabItemListDto extends ApiResponseDto {

    public static ApiResponseIabItemDto newInstance(String productId,
            String type, String title, String description, String price,
            long price_amount_micros, String price_currency_code) {
        // ApiResponseIabItemDto is a non-static inner class, so a throwaway outer instance is
        // created just to construct it, and the item's outer reference points to that empty list
        // object.
        ApiResponseIabItemDto dto = new ApiResponseIabItemListDto().new ApiResponseIabItemDto();
        dto.productId = productId;
        dto.type = type;
        dto.title = title;
        dto.description = description;
        dto.price = price;
        dto.price_amount_micros = price_amount_micros;
        dto.price_currency_code = price_currency_code;
        return dto;
    }

    /**
     * Marker row: productId is "header" and every other field is null or zero, so getPrice and
     * getPoint return null for it.
     */
    public static ApiResponseIabItemDto newInstanceHeader() {
        return newInstance("header", null, null, null, null, 0L, null);
    }

    /**
     * Same as the header marker but with productId "footer".
     */
    public static ApiResponseIabItemDto newInstanceFooter() {
        return newInstance("footer", null, null, null, null, 0L, null);
    }

    /**
     * 所持ポイント
     */
    public long point;

    /**
     * ポイントの有効期限(UNIXタイムスタンプ)
     */
    public long expireDate;

    /**
     * 商品リスト
     */
    public List<ApiResponseIabItemDto> products;

    public class ApiResponseIabItemDto {

        /**
         * 商品ID
         */
        public String productId;

        /**
         * 種別
         */
        public String type; // TODO enum

        /**
         * 商品名
         */
        public String title;

        /**
         * 商品説明
         */
        public String description;

        /**
         * 価格（「￥＊＊＊」）
         */
        public String price;

        /**
         * 価格※微少単位（マイクロ）
         */
        public long price_amount_micros;

        /**
         * 通貨コード
         */
        public String price_currency_code;

        /**
         * 購入済み(app inventoryから存在するもの)
         */
        public Purchase purchase;

        /**
         * Takes the array from getDescription and returns its first line, or null for a null or
         * empty array.
         */
        public String getTitle(String[] descDetail) {
            if (descDetail == null) {
                return null;
            }
            if (descDetail.length == 0) {
                return null;
            }
            return descDetail[0];
        }

        public String[] getDescription() {
            if (description == null) {
                return null;
            }
            return description.split("\n");
        }

        public String getSubTitle(String[] descDetail) {
            if (descDetail == null) {
                return null;
            }
            // Example: "a\nb" gives "b", while "a\nb\nc" gives null because exactly three lines
            // means no subtitle.
            if (descDetail.length == 3) {
                return null;
            }
            return descDetail[1];
        }

        /**
         * Splits description itself and returns the first line, e.g. "100pt\nx" gives "100pt";
         * null when description is null.
         */
        public String getPoint() {
            String[] descDetail = getDescription();
            if (descDetail == null) {
                return null;
            }
            if (descDetail.length == 0) {
                return null;
            }
            return descDetail[0];
        }

        public String getPrice() {
            if (price == null) {
                return null;
            }
            // Only the full-width yen sign is replaced; any other currency text passes through
            // unchanged.
            String newPrice = price.replace("￥", "¥"); // 全角の円記号を半角に置き換える
            return newPrice;
        }

        public boolean alreadyPurchased() {
            // newInstance leaves purchase null, so an item counts as purchased only after a caller
            // assigns a Purchase.
            return purchase != null;
        }
    }
}
