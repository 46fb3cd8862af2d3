/*
 * Two load states; parse maps only the exact string "loaded" to LOADED, and anything else to
 * WAITING.
 */
package app.model

enum class LoadState {
    WAITING,
    LOADED;

    companion object {
        fun parse(string: String): LoadState =
            when (string) {
                "loaded" -> LOADED
                else -> WAITING
            }
    }
}
