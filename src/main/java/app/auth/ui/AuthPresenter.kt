/*
 * Screens call attachView and detachView around the life of their view; thanks to the defaults, a
 * presenter can ignore destroy, results and logos.
 */
package app.auth.ui

import android.content.Intent
import android.widget.ImageView
import app.auth2.AuthLifecycleHandler

/**
 * Base of the auth screens' presenters: the screen attaches and detaches its view.
 */
interface AuthPresenter<V> {

    /**
     * The auth step this screen is, for the stats.
     */
    val authStep: AuthLifecycleHandler.Step
        get() = AuthLifecycleHandler.Step.UNKNOWN

    fun attachView(view: V)

    fun detachView()

    /**
     * BaseFragment.onDestroy calls this before its own super.onDestroy.
     */
    fun onDestroy() {}

    /**
     * True when the result was meant for this screen.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /**
     * Lets the screen's logo show the client's branding.
     */
    fun setupLogo(logo: ImageView) {}
}
