package jp.co.solnevan.mtl.cameran.android.util.log;

/**
 * Actions on a shop account that are recorded as its activity.
 */
public enum ActivityType {
    /** A post of the account was liked. */
    like,
    /** A post of the account was commented. */
    comment,
    /** The account's profile was opened. */
    viewProfile
}
