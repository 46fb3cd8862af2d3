/*
 * Implementations need no members; through @JvmStatic, Java also calls toUri statically.
 */
package superapp.bridge

import android.net.Uri

/**
 * The host's location bridge (ServiceLocator.locationBridge); toUri turns a link text into a Uri.
 */
interface ValidatePhoneData {

    companion object {
        @JvmStatic
        fun toUri(link: String): Uri = Uri.parse(link)
    }
}
