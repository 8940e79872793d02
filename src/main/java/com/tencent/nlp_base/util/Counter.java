/*
 * Mutable holder for an int count that starts at zero.
 */
package com.tencent.nlp_base.util;

public final class Counter {
    public int count = 0;

}
