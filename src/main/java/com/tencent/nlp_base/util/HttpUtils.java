/*
 * Parses HTTP date headers into epoch milliseconds and pulls the charset out of a
 * Content-Type-style header.
 */
package com.tencent.nlp_base.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class HttpUtils {
    public static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");

    public static long parseHttpDate(String httpdate) throws ParseException {
        // A new parser is built on each call because SimpleDateFormat is not thread-safe.
        // Locale.US fixes English day and month names, and text that does not match throws
        // ParseException.
        SimpleDateFormat parser = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        parser.setTimeZone(gmtZone);
        Date parsed = parser.parse(httpdate);
        return parsed.getTime();
    }

    public static String extractCharset(String header) {
        String charset = "GBK";

        if (!TextUtils.isEmpty(header)) {
            String[] fields = header.split(";");
            for (String value : fields) {
                String trimedStr = value.trim();
                int index = trimedStr.indexOf("charset=");
                if (-1 != index) {
                    // "charset=" is 8 characters long, so "text/html; charset=UTF-8" yields
                    // "UTF-8". When no field has it, the result stays GBK.
                    charset = trimedStr.substring(index + 8, trimedStr.length());
                    break;
                }
            }
        }
        return charset;
    }
}
