/*
 * Lists the places log output can go, with helpers that check a list of targets.
 */
package logging

enum class LogTarget {

    NONE,
    CONSOLE,
    FILE,
    FILE_REMOVAL,
    LOGCAT,
    CHUNK;


    companion object {
        fun containsTarget(targets: List<LogTarget>, target: LogTarget): Boolean {
            return targets.contains(target)
        }

        fun hasFileBasedTarget(targets: List<LogTarget>): Boolean {
            // FILE_REMOVAL, CONSOLE and NONE do not count as file-based here.
            return containsTarget(targets, FILE) || containsTarget(targets, CHUNK) || containsTarget(targets, LOGCAT)
        }

        fun defaultTargets(): List<LogTarget> {
            // Returns a new mutable list on each call, so one caller's changes never reach another
            // caller.
            return mutableListOf(NONE)
        }
    }
}
