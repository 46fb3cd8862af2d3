/*
 * A reload hook; the presenter treats isFirstLoading as whether to show loading.
 */
package app.profile

interface Refreshable {
    fun refresh(isFirstLoading: Boolean)
}
