/*
 * Helpers that append a suffix only when a URL does not already end with it, and that encode text
 * for use in a URL.
 */
package com.amap.location.geo2;

import android.text.TextUtils;
import android.util.Base64;

import com.amap.location.support.AppHub;

import java.net.URLEncoder;

public class UrlUtil {

    public static String appendIfAbsent(String url, String suffix, String delimiter) {
        if (delimiter == null) {
            delimiter = "";
        }
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(suffix)) {
                // With an empty delimiter lastIndexOf gives the length, so index exceeds it and
                // the suffix is always appended; "a,b" plus "b" stays unchanged, while "a,c"
                // becomes "a,c,b".
                int index = url.lastIndexOf(delimiter) + 1;
                if (index > url.length() || !suffix.equals(url.substring(index))) {
                    url = url + delimiter + suffix;
                }
            }
        } else {
            url = suffix;
        }
        return url;
    }

    public static String encodeForUrl(String data) {
        String result = "";
        if (TextUtils.isEmpty(data)) {
            return result;
        }

        try {
            // A null from xxt, or any exception, leaves the result empty.
            byte[] encrypted = AppHub.getSecurity().xxt(data.getBytes(), 1);
            if (encrypted != null) {
                result = URLEncoder.encode(Base64.encodeToString(encrypted, Base64.DEFAULT), "UTF-8");
            }
        } catch (Exception e) {
            // encoding failures yield an empty string
        }
        return result;
    }
}
