/*
 * Supplies the auth screens' branding from the current theme and shows a birthday picker limited
 * by two dates. It is always available, and it gives a phone-hint provider only when built with
 * useCustomFragment.
 */
package app.auth2

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.vk.internal.core.ui.search.BaseVkSearchView
import date.Birthday
import app.ext.RecyclerDecorationUtils
import res.AttrIds
import java.util.Calendar
import views.setupLogo

open class AuthUiInfoConfig(
    val uiInfo: ClientUiInfo,
    private val useCustomFragment: Boolean
) : AuthBrandingProvider {

    override val isAvailable: Boolean
        get() = true

    /**
     * Returns null when the theme does not resolve the logo attribute, which also makes
     * isLogoVisible false.
     */
    override fun getLogoDrawable(context: Context): Drawable? {
        return RecyclerDecorationUtils.getAttribute(context, AttrIds.logo)
    }

    override fun applyLogo(logoView: ImageView) {
        logoView.setupLogo()
    }

    override fun isLogoVisible(context: Context): Boolean = getLogoDrawable(context) != null

    /**
     * A date picker between [min] and [max], starting at [current].
     */
    override fun showSearchOptions(
        context: Context,
        min: Birthday,
        max: Birthday,
        current: Birthday,
        onSelected: (Birthday) -> Unit,
    ) {
        // Birthday months run 1 to 12 and the picker's run 0 to 11, so March (3) opens as 2, and a
        // pick of 2 returns 3.
        DatePickerDialog(context, { _, year, month, day -> onSelected(Birthday(day, month + 1, year)) }, current.year, current.month - 1, current.day).apply {
            datePicker.minDate = min.toMillis()
            datePicker.maxDate = max.toMillis()
        }.show()
    }

    override fun createSearchView(context: Context): BaseVkSearchView = BaseVkSearchView(context)

    override fun createFragment(fragment: Fragment): PhoneHintProvider? {
        return if (useCustomFragment) {
            FragmentPhoneHintProvider(fragment)
        } else null
    }

    /**
     * Only the date is set, so the limit keeps the current time of day.
     */
    private fun Birthday.toMillis(): Long = Calendar.getInstance().apply { set(year, month - 1, day) }.timeInMillis
}
