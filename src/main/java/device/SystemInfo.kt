package device

import android.os.Build
import app.core.DeviceInfo
import app.info.AppInfo

/** What the kit tells web pages and servers about this device. */
object SystemInfo {

    /** The language of the API requests: the configured one, else the device's. */
    @JvmStatic
    fun language(): String = DeviceInfo.current().language

    /** "SAK/<kit version> (Android <release>; SDK <level>; <model>)". */
    @JvmStatic
    fun getUserAgent(): String =
        "SAK/${AppInfo.sakVersion()} (Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT}; ${Build.MODEL})"
}
