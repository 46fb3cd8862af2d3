/*
 * Holds the React context, so callers start the vkid auth launcher with just the app and vkid
 * config parsers.
 */
package vkid.bridge

import com.facebook.react.bridge.ReactApplicationContext
import config.AppConfigParser
import config.VkidConfigParser

class VkidModuleBridge(
    private val context: ReactApplicationContext,
) {
    fun startVkidAuth(
        app: AppConfigParser,
        vkid: VkidConfigParser,
    ) = VkidAuthLauncher.start(context, app, vkid)
}
