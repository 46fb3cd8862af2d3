// Stand-in for the ad module's bridge (com.vk.superapp.advertisement), which no registry serves: a plain
// ad service that shows nothing and ignores what it is told.
package com.vk.superapp.advertisement.bridges

import superapp.bridge.ServiceListener
import superapp.bridge.ServiceProvider

class DefaultSuperappAdBridge : ServiceProvider {
    override val service: ServiceListener = object : ServiceListener {
        override fun onReset() = Unit
        override fun onItemsChanged(oldItems: List<Int>, newItems: List<Int>) = Unit
    }
}
