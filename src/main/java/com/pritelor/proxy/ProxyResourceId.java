/*
 * Exposes one integer constant, assigned once in a static initializer.
 */
package com.pritelor.proxy;

public final class ProxyResourceId {
    public static final int resId;

    static {
        resId = 2131493180;
    }
}
