/*
 * ServiceLocator starts with Default, whose init does nothing, so a host need not register one.
 */
package superapp.bridge

import android.app.Application

/**
 * Told once when the kit starts (Sdk.init).
 */
interface AppBridge {
    fun init(app: Application)

    /** Nothing to start. */
    object Default : AppBridge {
        override fun init(app: Application) = Unit
    }
}
