package app.auth2

import androidx.fragment.app.FragmentActivity

/**
 * The screen a silent sign-in runs from.
 */
open class AuthContext(val activity: FragmentActivity)
