/*
 * A single entry point, load, that a screen calls to fetch its data.
 */
package app.identity

/**
 * A screen presenter that loads its data on demand.
 */
interface Presenter {
    fun load()
}
