/*
 * Gathers the client's server API constants in static nested holders: date patterns, per-request
 * record counts, length limits, endpoint paths, error-code strings, service and status values, and
 * credential accessors. It extends the shared ApiConstants, so members declared there stay
 * reachable through this class name, and MtlConstants likewise extends its shared counterpart.
 * Only the credential accessors run code: each reads FeatureFlags.isTestMode to pick a dev or
 * release value, and key and secret values pass through CipherUtils.decrypt before being returned.
 * Nothing here holds instance state.
 */
package jp.co.solnevan.mtl.cameran.android.constants;

import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;

import calvizo.core.exception.CoreException;

/**
 * A nested class here with the same simple name as one in the parent hides the parent's, so
 * ApiConstants.MtlConstants resolves to the one declared in this file.
 */
public class ApiConstants extends jp.co.solnevan.mtl.cameran.common.android.constants.ApiConstants {

    /**
     * Patterns use SimpleDateFormat letters: yyyy year, MM month, dd day, HH 24-hour hour, mm
     * minute, ss second, SSS millisecond; formatted output is 19 characters for apiDateFormat and
     * 23 for apiTimeFormat.
     */
    public static class StringFormat {
        public static final String apiDateFormat = "yyyy-MM-dd HH:mm:ss";
        public static final String apiTimeFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        /**
         * Uses slashes and stops at minutes, so text formatted with it cannot be parsed back with
         * either pattern above.
         */
        public static final String apiDateCommentFormat = "yyyy/MM/dd HH:mm";
    }

    /**
     * Record counts per request; GET_FOLLOW_USERS and GET_LIKE_USERS share names with Url entries,
     * but nothing in this class links a count to a path.
     */
    public static class MaxRecLength {
        public static final int GET_FOLLOW_USERS = 100;
        public static final int GET_LIKE_USERS = 100;
        public static final int GET_TIMELINE_POSTS = 10;
        public static final int GET_COMMENTS = 10;
        public static final int GET_OFFICIAL_ACCOUNTS = 10;
        public static final int GET_TRENDS_NEW_POSTS = 30;
    }

    /**
     * Both limits are 3000 but are separate constants, so changing one leaves the other as it is;
     * the unit is not stated here.
     */
    public static class PostLimit {
        public final static int POST_LIMIT_PHOTO_SHARE = 3000;
        public final static int POST_LIMIT_COMMENT = 3000;
    }

    /**
     * Every entry starts with '/' and so reads as a path to join to a base address, apart from
     * POST_CAMERAN_LOG, which is a complete https address. Most paths end in a version segment
     * such as v1 or v2.
     */
    public static class Url {

        public static final String POST_LOGIN = "/users/loginA/v1";
        public static final String POST_SIGNUP = "/users/signupA/v1";
        public static final String GET_WALLPAPER = "/wallpapers/get/v1";
        public static final String GET_SNS_POP_TIMELINE = "/trends/getPopularPosts/v2";
        public static final String GET_SNS_USER_TIMELINE = "/timelines/getUserFeed/v2";
        public static final String GET_SNS_SINGLE_TIMELINES = "/timelines/feed/v2";
        public static final String GET_SNS_COMMENT_LIST = "/comments/get/v2";
        public static final String GET_COMMENT_LIKE_USERS = "/likes/getCommentLikes/v1";
        /**
         * Twitter and Facebook sign-in each have two paths here, one under /users and one under
         * /snsLogins/auth.
         */
        public static final String POST_TW_LOGIN = "/users/logintw/v1";
        public static final String POST_FB_LOGIN = "/users/loginfb/v1";
        public static final String POST_FACEBOOK_SOCIAL_LOGIN = "/snsLogins/auth/facebook/v1";
        public static final String POST_TWITTER_SOCIAL_LOGIN = "/snsLogins/auth/twitter/v1";

        /**
         * This path ends with '/', as do several below (comment delete, likes, blocks, friends
         * add, apptoken, incentive wallpapers); a change to how paths are joined must keep both
         * forms working.
         */
        public static final String POST_SNS_COMMENT = "/comments/add/v2/";
        public static final String DELETE_SNS_COMMENT = "/comments/delete/v1/";
        public static final String REPORT_SNS_COMMENT = "/report/comment/v1";
        public static final String POST_SNS_LIKES_ADD = "/likes/add/v1/";
        public static final String POST_SNS_LIKES_DELETE = "/likes/delete/v1/";
        public static final String POST_BLOCK_USER = "/blocks/add/v1/";
        public static final String DELETE_BLOCK_USER = "/blocks/delete/v1/";
        public static final String POST_FOLLOW = "/follows/follow/v2";
        public static final String POST_BULK_FOLLOW = "/follows/bulkFollow/v1";
        public static final String POST_SHARE_SNS_PHOTO = "/timelines/post/v2";
        public static final String GET_SNS_TIMELINES = "/timelines/feeds/v2";

        /**
         * The sms paths, like the ivr and /app/ ones further down, carry no version segment.
         */
        public static final String POST_SNS_AUTH_SMS_SEND = "/sms/send";
        public static final String POST_SNS_AUTH_SMS_AUTH = "/sms/auth";
        public static final String GET_SNS_SETTINGS = "/settings/get/v1";
        public static final String GET_SNS_SETTINGS_UPDATE = "/settings/update/v2";
        public static final String GET_SNS_ACCOUNTS = "/accounts/get/v2";
        /**
         * Each GET_ROM_ path, and each constant ending in _ROM, equals its counterpart with 'r'
         * added to the version, as /accounts/get/v2 becomes /accounts/get/v2r here.
         */
        public static final String GET_ROM_ACCOUNTS = "/accounts/get/v2r";
        public static final String DELETE_SNS_ACCOUNT_INFO = "/accounts/reflesh/v1";
        public static final String POST_PASSWORD_FORGET = "/verifyEmails/resetPassword/v1";
        public static final String POST_PASSWORD_CHANGE = "/verifyEmails/editYourPassword/v1";

        public static final String GET_SNS_NEWS = "/news/getNotifications/v4";
        public static final String POST_OPEN_PUSH_NOTIFICATION = "/pushes/delivered/v1";
        public static final String POST_PUSH_SETTING = "/devices/settingsA/v1";

        public static final String GET_FILTER_DOWNLOAD = "/filters/getAll/v1";
        public static final String POST_SHARE_PHOTO = "/posts/image/v1";
        public static final String GET_ACCOUNTS_LINK = "/accounts/getLinkid/v1";

        public static final String GET_SUGGESTION = "/friends/suggestion/v1";
        public static final String GET_SUGGESTION_ROM = "/friends/suggestion/v1r";
        public static final String GET_ROM_USER_TIMELINE = "/timelines/getUserFeed/v2r";
        public static final String GET_ROM_SINGLE_TIMELINES = "/timelines/feed/v2r";
        public static final String GET_ROM_COMMENT_LIST = "/comments/get/v2r";
        /**
         * Differs from POST_SHARE_SNS_PHOTO only in its version segment, v1 against v2.
         */
        public static final String DELETE_SNS_PHOTO = "/timelines/post/v1";
        public static final String GET_FOLLOW_USERS = "/follows/getUsers/v1";
        public static final String GET_LIKE_USERS = "/likes/get/v1";
        public static final String GET_ROM_LIKE_USERS = "/likes/get/v1r";
        public static final String GET_REPLY_USERS = "/mentions/get/v1";
        public static final String GET_NOTICES = "/notices/getA/v2";
        public static final String GET_LIMITED_WALLPAPER = "/incentiveWallpapers/getAll/v1/";
        /**
         * The 'r' goes after the version and before the trailing slash.
         */
        public static final String GET_LIMITED_WALLPAPER_ROM = "/incentiveWallpapers/getAll/v1r/";
        public static final String GET_IVR_AUTH_PHONE_SEND = "/ivr/number";
        public static final String POST_IVR_AUTH_PHONE_AUTH = "/ivr/auth";
        public static final String GET_INSENTIVE_INFO = "/incentive/get/v1";
        public static final String GET_INSENTIVE_REPAIR = "/incentive/getAll/v1";
        public static final String POST_INSENTIVE_INFO = "/incentive/add/v1";
        public static final String POST_MAIL_ADDRESS_LOGIN = "/verifyEmails/emailLogin/v1";
        public static final String POST_MAIL_ADDRESS_STATUS_GET = "/verifyEmails/getStatus/v1";
        public static final String POST_MAIL_ADDRESS_CHECK = "/verifyEmails/checkYourMail/v1";
        public static final String POST_MAIL_ADDRESS_AUTH = "/verifyEmails/auth/v1";
        public static final String POST_MAIL_ADDRESS_CHANGE = "/verifyEmails/changeEmail/v1";
        public static final String GET_ROM_TRENDS_NEW = "/trends/getNewPosts/v2r";
        public static final String GET_SNS_TRENDS_NEW = "/trends/getNewPosts/v2";
        public static final String GET_SNS_OFFICIAL = "/trends/getOfficialRanking/v1";
        public static final String GET_ROM_OFFICIAL = "/trends/getOfficialRanking/v1r";
        public static final String GET_ROM_POP_TIMELINE = "/trends/getPopularPosts/v2r";
        public static final String GET_ROM_FOLLOW_USERS = "/follows/getUsers/v1r";
        public static final String GET_ROM_COMMENT_LIKE_USERS = "/likes/getCommentLikes/v1r";
        public static final String GET_SNS_STARTUP = "/accounts/startup/v1";

        public static final String GET_LIKE_POSTS = "/likes/getLikePosts/v2";

        public static final String POST_REDISTRIBUTION = "/apptoken/redistribution/v1";
        public static final String POST_APPTOKEN_COMPLETE = "/apptoken/complete/v1/";
        public static final String POST_APPTOKEN_RENEW = "/apptoken/renew/v1/";
        public static final String POST_RELEASE_FACEBOOK = "/accounts/releaseFacebook/v1";
        public static final String POST_RELEASE_TWITTER = "/accounts/releaseTwitter/v1";

        public static final String POST_SNS_REPORT = "/report/v1";
        /**
         * Unlike every other entry, a complete https address on its own host, so joining it to a
         * base address as with the paths would not give a usable URL.
         */
        public static final String POST_CAMERAN_LOG = "https://log-collector.example/stamps/v1";
        public static final String POST_SNS_ACCOUNT_MODIFY = "/accounts/modify/v1";
        public static final String POST_SNS_ACCOUNT_SIGNUP = "/accounts/signup/v1";
        public static final String POST_SNS_ACCOUNT_ID_CHECK = "/accounts/idCheck/v1";
        public static final String POST_SNS_ACCOUNT_UNIQUE_CHECK = "/accounts/uniqueCheck/v1";
        public static final String POST_SNS_ACCOUNT_ACTIVATE = "/accounts/activate/v1";
        public static final String POST_SNS_FREIENDS_ADD = "/friends/add/v1/";
        public static final String POST_SNS_FRIENDS_FIND_BY_PHONE_NUMBER = "/friends/findByPhoneNumber/v1";
        /**
         * Although named USERNAME, this path and its _ROM variant search by display name.
         */
        public static final String POST_SNS_FRIENDS_FIND_BY_USERNAME = "/friends/findByDisplayName/v1";
        public static final String POST_SNS_FRIENDS_FIND_BY_USERNAME_ROM = "/friends/findByDisplayName/v1r";
        public static final String POST_SNS_FRIENDS_FIND_BY_TWITTER_ID = "/friends/findByTwitterId/v1";
        public static final String POST_SNS_FRIENDS_FIND_BY_TWITTER_ID_ROM = "/friends/findByTwitterId/v1r";
        public static final String POST_SNS_FRIENDS_FIND_BY_FACEBOOK_ID = "/friends/findByFacebookId/v1";
        public static final String POST_SNS_FRIENDS_FIND_BY_FACEBOOK_ID_ROM = "/friends/findByFacebookId/v1r";
        public static final String GET_USER_META_INFO = "/userMetaInfo/v1";
        public static final String GET_FOLLOW_CANDIDATE = "/follows/getCandidateList/v1";

        /*
         * Paths of the APIs that the client calls and the list above lacks.
         */
        public static final String GET_APPLICATION_JSON = "/app/application.json";
        /**
         * These /app/ paths end in .json and have no version segment.
         */
        public static final String GET_INQUIRY_JSON = "/app/inquiry.json";
        public static final String GET_FILTER_RECIPES = "/filters/recipes/v1";
        public static final String GET_FILTER_ALERTS = "/filters/alerts/v1";
        public static final String GET_SMS_STATUS = "/sms/status";
        public static final String POST_LOGOUT = "/users/logout/v1";
        public static final String GET_COMMENT_USERS = "/comments/getUsers/v1";
        public static final String GET_HASHTAG_POSTS = "/hashtags/getPosts/v1";
        /**
         * The RIDD_, RWD_ and IAB_ prefixes match each entry's first path segment: ridd, rewards
         * and iab.
         */
        public static final String GET_RIDD_USER_STATUS = "/ridd/userStatus/v1";
        public static final String GET_RIDD_PRODUCT_ITEMS = "/ridd/productItems/v1";
        public static final String POST_RIDD_SUBSCRIBE = "/ridd/subscribe/v1";
        public static final String POST_RIDD_QUESTIONNAIRE_VALIDATE = "/ridd/questionnaire/validate/v1";
        public static final String POST_RIDD_QUESTIONNAIRE_ADD = "/ridd/questionnaire/add/v1";
        public static final String GET_RIDD_MAIL_MAGAZINE_STATUS = "/ridd/mailMagazineStatus/v1";
        public static final String POST_RIDD_GENERATE_EMAIL = "/ridd/email/generate/v1";
        public static final String GET_RIDD_EMAIL = "/ridd/email/get/v1";
        public static final String POST_RIDD_REGISTER_EMAIL = "/ridd/email/register/v1";
        public static final String GET_RWD_POINT_ITEMS = "/rewards/pointItems/v1";
        public static final String GET_RWD_POINT_ITEM_STATE = "/rewards/pointItemState/v1";
        public static final String POST_RWD_GRANT_POINT = "/rewards/grantPoint/v1";
        public static final String GET_RWD_ACHIEVED_POINT_GRANT_IDS = "/rewards/achievedPointGrantIds/v1";
        public static final String POST_RWD_INSTALLED_APPS = "/rewards/installedApps/v1";
        public static final String POST_RWD_CHECK_STATE = "/rewards/checkState/v1";
        public static final String POST_RWD_PURCHASE = "/rewards/purchase/v1";
        public static final String POST_RWD_SUBSCRIBE = "/rewards/subscribe/v1";
        public static final String GET_IAB_ITEMS = "/iab/items/v1";
        /**
         * A separate grant-point path from POST_RWD_GRANT_POINT, under iab rather than rewards.
         */
        public static final String POST_IAB_GRANT_POINT = "/iab/grantPoint/v1";

    }

    /**
     * Extends the parent's nested MtlConstants so its inherited codes stay reachable through this
     * name; a field here with the same name as one there hides it.
     */
    public static class MtlConstants extends
            jp.co.solnevan.mtl.cameran.common.android.constants.ApiConstants.MtlConstants {
        /**
         * Each numbered value is 'err.' followed by the three digits of its name, so E042 holds
         * err.042; the numbers run unbroken from 000 to 030, then 042 and 094 to 097.
         */
        public static final String E000 = "err.000";
        public static final String E001 = "err.001";
        public static final String E002 = "err.002";
        public static final String E003 = "err.003";
        public static final String E004 = "err.004";
        public static final String E005 = "err.005";
        public static final String E006 = "err.006";
        public static final String E007 = "err.007";
        public static final String E008 = "err.008";
        public static final String E009 = "err.009";
        public static final String E010 = "err.010";
        public static final String E011 = "err.011";
        public static final String E012 = "err.012";
        public static final String E013 = "err.013";
        public static final String E014 = "err.014";
        public static final String E015 = "err.015";
        public static final String E016 = "err.016";
        public static final String E017 = "err.017";
        public static final String E018 = "err.018";
        public static final String E019 = "err.019";
        public static final String E020 = "err.020";
        public static final String E021 = "err.021";
        public static final String E022 = "err.022";
        public static final String E023 = "err.023";
        public static final String E024 = "err.024";
        public static final String E025 = "err.025";
        public static final String E026 = "err.026";
        public static final String E027 = "err.027";
        public static final String E028 = "err.028";
        public static final String E029 = "err.029";
        public static final String E030 = "err.030";
        public static final String E042 = "err.042";
        public static final String E094 = "err.094";
        public static final String E095 = "err.095";
        public static final String E096 = "err.096";
        public static final String E097 = "err.097";
        /**
         * These four carry descriptive names for codes 032, 037, 057 and 045, none of which has a
         * numbered constant declared in this class.
         */
        public static final String E_APP_TOKEN_EXPIRE = "err.032";
        public static final String E_APP_TOKEN_INVALID = "err.037";
        public static final String E_TWITTER_TOKEN_EXPIRE = "err.057";
        public static final String E_UNACTIVATE = "err.045";
    }

    /**
     * Unlike the other holders, these fields are not final: they are not compile-time constants,
     * cannot serve as switch case labels, and an assignment anywhere changes the value for every
     * reader.
     */
    public static class Value {
        /**
         * INSTAGRAM through MUZY hold Android package names in reverse-domain form, while TWITTER,
         * FACEBOOK, MIXI and CAMERAN hold plain lowercase words.
         */
        public static String TWITTER = "twitter";
        public static String FACEBOOK = "facebook";
        public static String MIXI = "mixi";
        public static String INSTAGRAM = "com.instagram.android";
        public static String WEIBO = "com.sina.weibo";
        public static String WEIBOEN = "com.sina.weibo4en";
        public static String RENREN = "com.renren.xiaonei.android";
        public static String LINE = "jp.naver.line.android";
        public static String MUZY = "com.muzy";
        public static String CAMERAN = "cameran";

        /**
         * Status values are strings, so they are compared with equals rather than as numbers; "1"
         * and "4" are the only two defined here.
         */
        public static String SUCCESS = "1";
        public static String ERROR_OAUTH = "4";

        /**
         * Single-letter kinds, distinct from STATE_TRUE and STATE_FALSE below, which spell out the
         * words.
         */
        public static String KIND_TWITTER = "t";
        public static String KIND_FACEBOOK = "f";
        /**
         * Matches the spelling of the HTTP Accept header name.
         */
        public static String ACCEPT = "Accept";
        public static String STATE_TRUE = "true";
        public static String STATE_FALSE = "false";
        public static String SNS_JSON_CACHE = "sns_json_cache";

        /**
         * User kinds are ints, 1 and 2, unlike the string values above.
         */
        public static int USER_GENERAL = 1;
        public static int USER_OFFICIAL = 2;
    }

    /**
     * Holds the callback address and the encrypted consumer key and secret; the private
     * ciphertexts are read only by the two getters.
     */
    public static class TwitterSettings {

        /**
         * Uses an app-specific scheme rather than http or https, and is returned as stored, not
         * encrypted.
         */
        public static final String TWITTER_CALLBACK_URL = "jp.co.solnevan://cameran";

        /**
         * Chooses the dev or release value by FeatureFlags.isTestMode, then decrypts it; the stored
         * constants are ciphertext, not usable keys. CoreException from decryption passes to
         * the caller.
         */
        public static String getOAuthConsumerKey() throws CoreException {
            // FeatureFlags.isTestMode is read on every call, so the choice follows the flag at
            // call time; nothing is cached, and each call decrypts again.
            return CipherUtils.decrypt(FeatureFlags.isTestMode() ? TWITTER_OAUTH_CONSUMER_KEY_DEV : TWITTER_OAUTH_CONSUMER_KEY_RELEASE, false);
        }

        /**
         * Selects and decrypts as getOAuthConsumerKey does, using the secret pair; CoreException
         * from decryption propagates.
         */
        public static String getOAuthConsumerSecret() throws CoreException {
            return CipherUtils.decrypt(FeatureFlags.isTestMode() ? TWITTER_OAUTH_CONSUMER_SECRET_DEV : TWITTER_OAUTH_CONSUMER_SECRET_RELEASE, false);
        }

        /**
         * Ciphertext for CipherUtils.decrypt; the getters above may use these despite the order,
         * since a method body can refer to a static field declared later.
         */
        private static final String TWITTER_OAUTH_CONSUMER_KEY_DEV = "b79db757d54425e71a306bf5ce1f4a65fc5e6aaf8797894fa97a046743d9ece3";
        private static final String TWITTER_OAUTH_CONSUMER_SECRET_DEV = "fe71ed9b9c3bf1533fcb7e21935e999b8b97c4679b37887ff656a52bc312c176392b310986a2a7266731d3e1528425cc";
        private static final String TWITTER_OAUTH_CONSUMER_KEY_RELEASE = "b79db757d54425e71a306bf5ce1f4a65fc5e6aaf8797894fa97a046743d9ece3";
        private static final String TWITTER_OAUTH_CONSUMER_SECRET_RELEASE = "fe71ed9b9c3bf1533fcb7e21935e999b8b97c4679b37887ff656a52bc312c176392b310986a2a7266731d3e1528425cc";

    }

    /**
     * Follows the dev/release selection of TwitterSettings, plus an app name and a permission
     * string returned without decryption.
     */
    public static class MixiSettings {

        /**
         * The app name is returned as stored; only the key and secret go through
         * CipherUtils.decrypt.
         */
        public static String getAppName() {
            return FeatureFlags.isTestMode() ? MIXI_APP_NAME_DEV : MIXI_APP_NAME_RELEASE;
        }

        /**
         * Reads isTestMode on each call; the dev and release ciphertexts are different strings, so
         * the flag selects different input for decryption.
         */
        public static String getConsumerKey() throws CoreException {
            return CipherUtils.decrypt(FeatureFlags.isTestMode() ? MIXI_CONSUMER_KEY_DEV : MIXI_CONSUMER_KEY_RELEASE, false);
        }

        /**
         * Mirrors getConsumerKey with the secret pair; CoreException from CipherUtils.decrypt
         * propagates.
         */
        public static String getConsumerSecret() throws CoreException {
            return CipherUtils.decrypt(FeatureFlags.isTestMode() ? MIXI_CONSUMER_SECRET_DEV : MIXI_CONSUMER_SECRET_RELEASE, false);
        }

        /**
         * Two permission names separated by one space, returned as is.
         */
        public static final String MIXI_PERMISSION = "r_profile w_voice";

        private static final String MIXI_APP_NAME_DEV = "cameran dev";
        private static final String MIXI_CONSUMER_KEY_DEV = "1fdea0a0541613f9a61cefa2df4dcd649ad29368f2dea3f68600d65ecad1114a";
        private static final String MIXI_CONSUMER_SECRET_DEV = "a198454668e48445097d8c2aa76a7aed9274976c43d44928aea147bf35d82124003b10776b324eb7b951fa7ede7006a8";
        private static final String MIXI_APP_NAME_RELEASE = "cameran";
        private static final String MIXI_CONSUMER_KEY_RELEASE = "569a2998b8baa1e8bc9d6affa62e420f69fe2072d74eeb8c6a542d513dd633ce";
        private static final String MIXI_CONSUMER_SECRET_RELEASE = "d019d9bc0b953cde646c64bf31d9b0b7cee716cac6b0fa7cbe33bcaa7e3aeccd54110c8261157e4fe6d7af18507b57d1";
    }

}
