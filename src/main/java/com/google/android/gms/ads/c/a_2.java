/*
 * Holds seven compile-time integer constants, s1 to s7, with consecutive rising values that are
 * copied into any class reading them when it is compiled.
 */
package com.google.android.gms.ads.c;

public final class a_2 {

    public static final class a_3 {

        public static final int s1 = 0x7f0d005c;
        public static final int s2 = 0x7f0d005d;
        public static final int s3 = 0x7f0d005e;
        public static final int s4 = 0x7f0d005f;
        public static final int s5 = 0x7f0d0060;
        public static final int s6 = 0x7f0d0061;
        public static final int s7 = 0x7f0d0062;
    }
}
