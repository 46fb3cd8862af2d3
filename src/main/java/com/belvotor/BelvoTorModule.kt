/*
 * Exposes sign-in operations to React Native JavaScript. initialize turns the two JS config maps
 * into parsed config objects through the parsers and hands them to initDelegate. Every other
 * method forwards straight to authDelegate. Methods that take a Promise pass it along unresolved,
 * so the delegate decides when JavaScript gets its result.
 */
package com.belvotor

import android.content.pm.PackageManager
import vkid.bridge.AuthDelegate
import vkid.bridge.VkidModuleBridge
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import config.AppConfigParser
import config.VkidConfigParser
import java.io.IOException

class BelvoTorModule(
  reactContext: ReactApplicationContext,
  private val initDelegate: VkidModuleBridge,
  private val authDelegate: AuthDelegate
) : ReactContextBaseJavaModule(reactContext) {

  /**
   * JavaScript finds this module by this string, not by the Kotlin class name.
   */
  override fun getName() = "SuperappKit"

  // Converts both JS config maps before handing them to the init delegate
  @ReactMethod
  @Throws(PackageManager.NameNotFoundException::class, IOException::class)
  fun initialize(app: ReadableMap, vkid: ReadableMap) {
    initDelegate.startVkidAuth(AppConfigParser.fromMap(app), VkidConfigParser.fromMap(vkid))
  }

  @ReactMethod
  fun startAuth() = authDelegate.startAuth()

  @ReactMethod
  fun closeAuth() = authDelegate.closeAuth()

  @ReactMethod
  fun logout() = authDelegate.logout()

  @ReactMethod
  fun accessTokenChangedSuccess(accessToken: String, expiresIn: Double) =
    authDelegate.accessTokenChangedSuccess(accessToken, expiresIn)

  @ReactMethod
  fun accessTokenChangedFailed(error: ReadableMap) =
    authDelegate.accessTokenChangedFailed()

  /**
   * The promise is not settled here; authDelegate must resolve or reject it, or the JavaScript
   * call never completes.
   */
  @ReactMethod
  fun getUserSessions(promise: Promise) = authDelegate.getUserSessions(promise)

  @ReactMethod
  fun getUserProfile(promise: Promise) = authDelegate.getUserProfile(promise)
}
