/*
 * Groups the int constants FIRST = 1 and SECOND = 2 inside the nested Mode class.
 */
package com.tencent.nlp_base.status;

public final class Modes {

    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        private static final int[] VALUES = new int[]{FIRST, SECOND};

        protected Mode() {
        }
    }
}
