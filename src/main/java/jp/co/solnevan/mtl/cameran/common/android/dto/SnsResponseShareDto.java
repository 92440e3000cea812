/*
 * Carries the outcome of an SNS share as a status code and a message; the two-argument constructor
 * sets both at once.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto;

/**
 * SNSへの投稿結果.
 */
public class SnsResponseShareDto {
    /** 結果ステータス */
    public int status;
    /** 結果メッセージ */
    public String message;

    public SnsResponseShareDto() {
    }

    public SnsResponseShareDto(int status, String message) {
        this.status = status;
        this.message = message;
    }
}
