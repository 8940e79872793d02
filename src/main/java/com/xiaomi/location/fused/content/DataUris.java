/*
 * Builds the alert and suggest table URIs from one authority, which DataProvider also registers in
 * its URI matcher.
 */
package com.xiaomi.location.fused.content;

import android.net.Uri;

public class DataUris {
    private static final String CONTENT = "content://";
    static final String AUTHORITY = "com.xiaomi.location.fused.content.DataProvider";
    public static final Uri alertUri = Uri.parse(CONTENT + AUTHORITY + "/lalertdata");
    public static final Uri suggestUri = Uri.parse(CONTENT + AUTHORITY + "/lsuggestdata");
}
