/*
 * Lists what an auth screen asks its host for: a logo, a bounded birthday picker, a search view
 * and an optional phone-hint provider.
 */
package app.auth2

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.vk.internal.core.ui.search.BaseVkSearchView
import date.Birthday
import kotlin.Function1

interface AuthBrandingProvider {

    fun getLogoDrawable(context: Context): Drawable?

    fun applyLogo(logoView: ImageView)

    fun isLogoVisible(context: Context): Boolean

    fun showSearchOptions(
        context: Context,
        min: Birthday,
        max: Birthday,
        current: Birthday,
        onSelected: Function1<Birthday, Unit>,
    )

    val isAvailable: Boolean

    fun createSearchView(context: Context): BaseVkSearchView

    /**
     * Null means no phone-hint provider is used; AuthUiInfoConfig returns null when its flag is
     * off.
     */
    fun createFragment(fragment: Fragment): PhoneHintProvider?
}
