/*
 * Holds one base id and a growable list of related ids.
 */
package com.amap.location.codec;

import java.util.ArrayList;
import java.util.List;

/** A base id and the ids that go with it, as BinaryCodec packs them. */
public class IdList {
    public long base;
    public List<Long> ids = new ArrayList<>();
}
