package jp.co.solnevan.mtl.cameran.android.util.log;

/**
 * Pages whose stayed time is recorded per account.
 */
public enum StayedTimeTarget {
    /** An account's profile (timeline) page. */
    profile,
    /** A photo's detail page. */
    photo_detail
}
