/*
 * Wraps a resolved screen name. appId is objectId under another name, and it counts as an app id
 * only when type is exactly "application".
 */
package pq

/**
 * What utils.resolveScreenName found for a screen name: the object's id, its type ("user",
 * "group", "application") and, for an app screen, the community it was opened in.
 */
class ScreenNameResult(val objectId: Long, val groupId: Long, val type: String) {

    val isAppScreen: Boolean
        get() = type == TYPE_APPLICATION

    val appId: Long
        get() = objectId

    companion object {
        private const val TYPE_APPLICATION = "application"

        /**
         * unknown() uses zero ids and an empty type, so isAppScreen is false for it.
         */
        @JvmStatic
        fun unknown(): ScreenNameResult = ScreenNameResult(0, 0, "")
    }
}
