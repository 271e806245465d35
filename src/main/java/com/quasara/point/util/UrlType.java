/*
 * Classifies a URL string into one of five kinds; the tests run in order, the first match wins,
 * and APP is the fallback.
 */
package com.quasara.point.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum UrlType {
    WEB, JAVASCRIPT, BLANK, FILE, APP;

    public static UrlType fromUrl(String url) {
        final Pattern urlPattern = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(/?)");
        Matcher matcher = urlPattern.matcher(url);
        if (matcher.find()) {
            return WEB;
        } else if (url.startsWith("javascript:")) {
            return JAVASCRIPT;
        } else if (url.startsWith("about:blank")) {
            return BLANK;
        } else if (url.startsWith("file://")) {
            return FILE;
        } else {
            return APP;
        }
    }
}
