/*
 * Fragment base that finds an optional logo view after layout creation and hands it to the
 * presenter, and that supplies the theme colour from the auth theme attribute.
 */
package app.auth.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.ext.getThemeColor
import auth.resources.R

abstract class ImageLogoFragment<P : AuthPresenter<*>> : BaseFragment<P>() {

    protected var logoView: ImageView? = null
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logoView = view.findViewById(R.id.logo)
        // Layouts without a logo id leave logoView null, and the presenter is not asked to set one
        // up.
        if (logoView != null) {
            presenter.setupLogo(logoView!!)
        }
    }

    override val themeColor: Int
        get() = requireContext().getThemeColor(R.attr.auth_theme_color)
}
