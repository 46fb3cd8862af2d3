package app.apps

import androidx.fragment.app.Fragment
import app.views.FragmentView

/**
 * The host's view of a kit screen that the host actions create (FragmentActions.createInfoView).
 */
class FriendsUseApp(val fragment: Fragment) : FragmentView
