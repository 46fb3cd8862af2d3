/*
 * Declares a provider of lazily built version tags with a check on event tags, plus one shared
 * fallback provider.
 */
package app.versions


interface VersionTagSource {
    companion object {
        val defaults: Defaults = Defaults.instance
    }

    val tags: Lazy<String>

    fun isValid(eventVersionTag: String): Boolean

    class Defaults private constructor() {
        companion object {
            @JvmField
            val instance: Defaults = Defaults()

            /**
             * Fallback whose tags are an empty string and which rejects every event tag.
             */
            private val defaultSource: VersionTagSource = object : VersionTagSource {
                override val tags: Lazy<String> = lazy { "" }

                override fun isValid(eventVersionTag: String): Boolean = false
            }
        }

        fun getDefault(): VersionTagSource = defaultSource
    }
}
