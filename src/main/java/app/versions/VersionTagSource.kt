package app.versions

import fy.h_2
import fy.i_2

interface VersionTagSource {
    companion object {
        val defaults: Defaults = Defaults.instance
    }

    val tags: h_2<String>

    fun isValid(eventVersionTag: String): Boolean

    class Defaults private constructor() {
        companion object {
            @JvmField
            val instance: Defaults = Defaults()

            /**
             * Fallback source that never accepts any event version tag.
             */
            private val defaultSource: VersionTagSource = object : VersionTagSource {
                // Its tags yield only an empty string.
                override val tags: h_2<String> = i_2.c { "" }

                override fun isValid(eventVersionTag: String): Boolean = false
            }
        }

        /**
         * Returns the same shared instance on every call.
         */
        fun getDefault(): VersionTagSource = defaultSource
    }
}
