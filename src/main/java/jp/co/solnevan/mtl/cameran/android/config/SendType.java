/*
 * Lists send categories. TimelineConstants stores the ordinal of TIMELINE_COMMENT, which is 3
 * here.
 */
package jp.co.solnevan.mtl.cameran.android.config;

/**
 * Send型。<br>
 * このenumの順序を変更するとバリュー値が変わるため、問題が生じる恐れあり。
 */
public enum SendType {
    SEND_AUTH_ADDRESS,
    SEND_AUTH_SNS,
    SEND_AUTH_IVR,
    /** TimeLineコメント */
    TIMELINE_COMMENT,
    /** TimeLineプロフィール/ユーザー名編集 */
    TIME_LINE_EDIT_PROFILE,
}
