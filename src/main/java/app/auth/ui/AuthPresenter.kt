package app.auth.ui

import android.content.Intent
import android.widget.ImageView

/**
 * Base of the auth screens' presenters: the screen attaches and detaches its view.
 */
interface AuthPresenter<V> {

    fun attachView(view: V)

    fun detachView()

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
