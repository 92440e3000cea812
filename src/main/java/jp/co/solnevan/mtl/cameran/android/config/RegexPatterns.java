package jp.co.solnevan.mtl.cameran.android.config;

import java.util.regex.Pattern;

public class RegexPatterns {
    public static final Pattern urlPattern = Pattern.compile("(http://|https://){1}[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+", Pattern.CASE_INSENSITIVE);
    public static final Pattern mentionPattern = Pattern.compile("[#\uff03][^\\s#\uff03]+", Pattern.CASE_INSENSITIVE);
    public static final Pattern hashtagPattern = Pattern.compile("[#\uff03][^\\s#\uff03]*", Pattern.CASE_INSENSITIVE);

    /** プロフィール変更のブロードキャストアクション */
    public static String profileChangeAction = "ACTION_PROFILE_CHANGE";
}
