/*
 * Predicate over provider package names; allowAll accepts every package.
 */
package app.auth.silent2

fun interface PackageFilter {
    fun accepts(hostPackage: String): Boolean

    companion object Defaults {
        val allowAll = PackageFilter { true }
    }
}
