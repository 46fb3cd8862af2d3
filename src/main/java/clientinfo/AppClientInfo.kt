/*
 * Formats the User-Agent from four constructor values and the running OS build.
 */
package clientinfo

import android.graphics.Point
import android.os.Build

/**
 * The kit's version ("SAK_1.0(a.b)"), the app's version and build, the OS and the display size,
 * e.g. "SAK_1.0(a.b) (Android 14; SDK 34; 2.3; 203; 1080x2400)".
 */
class AppClientInfo(
    private val sakVersion: String,
    private val appVersion: String,
    private val buildNumber: String,
    private val displaySize: Point
) : ClientInfo {

    /**
     * OS fields are read on each call. The size is the Point given at construction, written as
     * width x height, for example 1080x2400.
     */
    override fun userAgent(): String =
        "$sakVersion (Android ${Build.VERSION.RELEASE}; SDK ${Build.VERSION.SDK_INT}; " +
            "$appVersion; $buildNumber; ${displaySize.x}x${displaySize.y})"
}
