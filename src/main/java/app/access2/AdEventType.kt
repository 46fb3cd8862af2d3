/*
 * eventName must match the page's event name exactly; the Kotlin constant names themselves are
 * never sent.
 */
package app.access2

/** Events that the kit pushes to a mini-app page on its own, by their JavaScript names. */
enum class AdEventType(val eventName: String) {
    ACCELEROMETER_CHANGED("VKWebAppAccelerometerChanged"),
    DEVICE_MOTION_CHANGED("VKWebAppDeviceMotionChanged"),
    GYROSCOPE_CHANGED("VKWebAppGyroscopeChanged"),
    UPDATE_INFO("VKWebAppUpdateInfo")
}
