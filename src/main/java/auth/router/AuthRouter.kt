/*
 * Declares a router that takes app credentials through register and hands out separate router
 * types bound to an Activity or a Fragment.
 */
package auth.router

import android.app.Activity
import androidx.fragment.app.Fragment
import auth.AppCredentialsParcel

interface AuthRouter {
    fun register(credentials: AppCredentialsParcel)
    fun forActivity(activity: Activity): ActivityRouter
    fun forFragment(fragment: Fragment): FragmentRouter

    interface ActivityRouter
    interface FragmentRouter
}
