/*
 * A component contract with one callback, onProxyLoaded, that returns nothing.
 */
package com.pritelor.proxy

import app.modules.BaseComponent

interface ProxyListener : BaseComponent {
    fun onProxyLoaded()
}
