/*
 * Returns AppInfo.deviceId; the context argument is not read.
 */
package device

import android.content.Context
import app.info.AppInfo

object DeviceUtils {
    /** This install's device id, as the kit sends it with its requests (AppInfo.deviceId). */
    fun getDeviceId(context: Context): String = AppInfo.deviceId
}
