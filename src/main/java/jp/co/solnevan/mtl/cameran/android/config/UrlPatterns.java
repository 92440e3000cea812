/*
 * namePattern matches an @ or full-width @ handle only at the start of the input. emailPattern
 * requires a whitespace character before the @.
 */
package jp.co.solnevan.mtl.cameran.android.config;

import java.util.regex.Pattern;

public class UrlPatterns {

    public static final Pattern namePattern = Pattern.compile("^[@\uff20][^\\s@\uff20]+", Pattern.CASE_INSENSITIVE);
    public static final Pattern emailPattern = Pattern.compile("\\s[@\uff20][^\\s@\uff20]+", Pattern.CASE_INSENSITIVE);

}
