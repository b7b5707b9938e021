/*
 * Exposes two integer constants, both assigned once in a static initializer block.
 */
package com.pritelor.proxy;

public final class ProxyResourceIds {
    public static final int primaryResId;

    public static final int secondaryResId;

    static {
        primaryResId = 2131296769;
        secondaryResId = 2131297336;
    }
}
