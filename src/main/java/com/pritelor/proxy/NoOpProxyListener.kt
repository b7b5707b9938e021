/*
 * Implements ProxyListener with an empty callback, so it does nothing.
 */
package com.pritelor.proxy

class NoOpProxyListener : ProxyListener {
    override fun onProxyLoaded() {

    }

}
