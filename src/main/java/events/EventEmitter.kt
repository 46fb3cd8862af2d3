/*
 * Emits an event through React Native's RCTDeviceEventEmitter module, looked up from the given
 * ReactContext on each call; JavaScript listeners receive it under eventName.
 */
package events

import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * Sends named events with their data to the JavaScript side of the React Native host.
 */
class EventEmitter {
    fun emit(reactContext: ReactContext, eventName: String, params: Any?) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }
}
