// Stand-in for the OK sign-in SDK's entry point (not served by a registry): it only keeps the app
// id and key it is created with.
package ru.ok.android.sdk

import android.content.Context

class Odnoklassniki private constructor(val appId: String, val appKey: String) {
    companion object {
        /**
         * This is null before createInstance, where the OK SDK's getInstance throws instead.
         */
        @Volatile
        var instance: Odnoklassniki? = null
            private set

        @JvmStatic
        fun createInstance(context: Context, appId: String, appKey: String): Odnoklassniki =
            Odnoklassniki(appId, appKey).also { instance = it }
    }
}
