/*
 * Appends the string forms of an iterator's items to a StringBuilder, with a fixed separator
 * between them.
 */
package com.tencent.nlp_base.util;

import java.util.Iterator;

public final class Joiner {
    private final String separator;

    public Joiner(final String separator) {
        this.separator = separator;
    }

    public final StringBuilder appendJoined(final StringBuilder sb, final Iterator<?> parts) {
        if (parts.hasNext()) {
            final Object first = parts.next();
            if (first != null) {
                sb.append(first.toString());
            }
        }
        // A null part after the first is skipped along with its separator, so "a", null, "b"
        // joined with "," append "a,b".
        while (parts.hasNext()) {
            final Object part = parts.next();
            if (part != null) {
                sb.append(separator);
                sb.append(part.toString());
            }
        }
        return sb;
    }
}
