/*
 * Registers the native side with React Native: each call builds one BelvoTorModule on the given
 * context, with new VkidModuleBridge and AuthDelegate instances made for that context, and the
 * package adds no view managers.
 */
package com.belvotor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import vkid.bridge.AuthDelegate
import vkid.bridge.VkidModuleBridge

/**
 * The React Native package the host app lists: it gives JS the native module "SuperappKit" with its two
 * delegates, the kit's start (VkidModuleBridge) and its auth calls (AuthDelegate).
 */
class BelvoTorPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(BelvoTorModule(reactContext, VkidModuleBridge(reactContext), AuthDelegate(reactContext)))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
