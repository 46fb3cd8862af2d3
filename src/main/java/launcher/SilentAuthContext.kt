package launcher

import androidx.fragment.app.FragmentActivity
import app.auth2.AuthContext

/**
 * The screen a silent account is handed to the host from (SilentAuthLauncher).
 */
class SilentAuthContext(activity: FragmentActivity) : AuthContext(activity)
