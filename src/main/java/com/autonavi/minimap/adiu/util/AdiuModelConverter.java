/*
 * Copies a list shallowly: the new ArrayList holds the same element objects, so adding to or
 * removing from the copy leaves the source list unchanged.
 */
package com.autonavi.minimap.adiu.util;

import java.util.ArrayList;
import java.util.List;

public final class AdiuModelConverter {
    private AdiuModelConverter() {
    }

    /**
     * A new list with the same (immutable) models, so changes to it leave the original alone.
     */
    public static <T> List<T> copyList(List<T> list) {
        return new ArrayList<>(list);
    }
}
