/*
 * Named integer codes that are compared with values stored under ERR_CODE in result Bundles. Only
 * SUCCESS is written by this code itself; on failure the Bundle holds whatever
 * TwitterException.getErrorCode() returned, which need not be one of these constants.
 */
package jp.co.solnevan.mtl.cameran.android.manager.sns;

public class TwitterManager$TwitterErrorCode {
		/**
		 * Same value that needsLogout() tests getErrorCode() against, although that method
		 * compares with the literal -1.
		 */
		public static final int UNKNOWN_ERROR = -1;
		public static final int SUCCESS = 0;
		public static final int NOT_ALLOWED_ACCESS = 93;
		public static final int RATE_LIMIT_EXCEEDED = 88;
		public static final int INTERNAL_ERROR = 131;
		public static final int OVER_CAPACITY = 130;
		public static final int COULD_NOT_AUTHENTICATE = 135;
		public static final int SERVICE_UNAVAILABLE = 67;
		public static final int OVER_DAILY_UPDATE_LIMIT = 185;
		public static final int OVER_140_CHARACTERS = 186;
		public static final int DUPLICATE = 187;
		public static final int ERROR_CREATING = 189;
		public static final int CREATION_FAILED = 190;
		public static final int OVER_DAILY_PHOTO_LIMIT = 191;
		public static final int PAGE_DOES_NOT_EXIST = 34;
		public static final int CANNOT_SEND_MESSAGES = 150;
		public static final int BAD_AUTHENTICATION_DATA = 215;
	
	final TwitterManager twitterManager;

	public TwitterManager$TwitterErrorCode(TwitterManager twitterManager) {
		this.twitterManager = twitterManager;
	}
}
