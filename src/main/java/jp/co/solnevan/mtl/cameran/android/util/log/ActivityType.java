package jp.co.solnevan.mtl.cameran.android.util.log;

/**
 * What the user did with an account's content, as kept in the account's activity (fan) data.
 */
public enum ActivityType {
    /** Opened the account's profile. */
    viewProfile,
    /** Liked one of its posts. */
    like,
    /** Commented on one of its posts. */
    comment
}
