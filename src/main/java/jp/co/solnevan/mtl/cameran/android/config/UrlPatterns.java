package jp.co.solnevan.mtl.cameran.android.config;

import java.util.regex.Pattern;

public class UrlPatterns {

    public static final Pattern namePattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);
    public static final Pattern emailPattern = Pattern.compile("", Pattern.CASE_INSENSITIVE);

}
