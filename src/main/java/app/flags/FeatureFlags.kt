package app.flags

import superapp.bridge.ServiceLocator

interface FeatureFlags {
    companion object {
        @JvmField
        val defaults: Defaults = Defaults.instance
    }

    class Defaults private constructor() {
        // Touches the service locator, but the default is always off.
        val isEnabled: Boolean
            get() {
                // The result is discarded; only the lookup side effect remains.
                ServiceLocator.get()
                return false
            }

        companion object {
            @JvmField
            val instance: Defaults = Defaults()
        }
    }
}
