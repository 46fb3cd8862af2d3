package app.auth2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.ext.RecyclerDecorationUtils
import auth.flow2.ItemPredicates
import res.AttrIds
import views.setupLogo

open class AuthUiInfoConfig(
    val uiInfo: ClientUiInfo,
    private val useCustomFragment: Boolean
) : ItemPredicates() {

    /**
     * This config always reports itself as available.
     */
    override val isAvailable: Boolean
        get() = true

    override fun getLogoDrawable(context: Context): Drawable? {
        return RecyclerDecorationUtils.getAttribute(context, AttrIds.logo)
    }

    override fun applyLogo(logoView: ImageView) {
        logoView.setupLogo()
    }

    override fun createFragment(fragment: Fragment): PhoneHintProvider? {
        // A fragment-backed hint provider is built only when the custom fragment is enabled.
        // Otherwise null means no phone hint.
        return if (useCustomFragment) {
            FragmentPhoneHintProvider(fragment)
        } else null
    }

}
