/*
 * Lists what the presenter drives on screen: the loading indicator, the user display, the user
 * passed on after continue, error text, and the host activity.
 */
package app.profile

import androidx.fragment.app.FragmentActivity
import jalsavel.AuthInfoItem

interface ProfileView {
    val activity: FragmentActivity
    fun setLoading(isLoading: Boolean)
    fun showUser(user: AuthInfoItem?)
    fun showSilentUser(user: AuthInfoItem?)
    fun showError(string: String)
}
