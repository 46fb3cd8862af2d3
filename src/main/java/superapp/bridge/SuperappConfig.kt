/*
 * Default is both the config and its feature set, so features() returns the same object and pay
 * stays off.
 */
package superapp.bridge

/**
 * Features the host turns on for the kit.
 */
interface SuperappConfig {

    fun features(): Features

    interface Features {
        /** The pay form may open. */
        fun isPayEnabled(): Boolean
    }

    /** Nothing turned on. */
    object Default : SuperappConfig, Features {
        override fun features(): Features = this
        override fun isPayEnabled(): Boolean = false
    }
}
