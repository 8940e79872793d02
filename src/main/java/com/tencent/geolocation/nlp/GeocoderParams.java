/*
 * Holds the locale a geocode request should be answered in. The locale is fixed at construction,
 * and null means the default.
 */
package com.tencent.geolocation.nlp;

import java.util.Locale;

/**
 * What a geocode request asks for beside its place: the locale of the answer (null for the
 * default).
 */
public final class GeocoderParams {
    private final Locale locale;

    public GeocoderParams(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
