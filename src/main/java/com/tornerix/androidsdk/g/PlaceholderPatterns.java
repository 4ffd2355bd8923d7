/*
 * Holds regex-quoted placeholder tokens, so callers can use each brace token as a literal pattern,
 * for example in replaceAll, without its braces acting as regex syntax.
 */
package com.tornerix.androidsdk.g;

import java.util.regex.Pattern;

public final class PlaceholderPatterns {
    public static final String siteTag = Pattern.quote("{KSITE}");
    public static final String pixelTag = Pattern.quote("{KPIXEL}");
    public static final String pubIdTag = Pattern.quote("{KPUB_ID}");
    public static final String eventTag = Pattern.quote("{KEVENT}");
    public static final String adIdTag = Pattern.quote("{KADID}");
    public static final String transactionTag = Pattern.quote("{KTRANSACTION}");
}
