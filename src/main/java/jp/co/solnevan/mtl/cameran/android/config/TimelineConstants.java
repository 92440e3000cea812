/*
 * Derives the timeline comment category from SendType's declaration order, giving 3.
 */
package jp.co.solnevan.mtl.cameran.android.config;

public class TimelineConstants {
    /** TimeLineコメント用カテゴリ */
    public static final int timelineCommentType = SendType.TIMELINE_COMMENT.ordinal();
}
