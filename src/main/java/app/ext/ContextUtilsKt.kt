/*
 * Context helpers for resources, tinted drawables, theme attributes, activity lookup and
 * permission checks. Theme lookups resolve into the calling thread's single TypedValue and then
 * read that same object back, so the result must be read before another lookup runs on that
 * thread. startActivitySafely relies on findActivity to decide whether a new-task flag is needed.
 */
package app.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.PluralsRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.appcompat.content.res.AppCompatResources

/**
 * Does nothing unless this is a LayerDrawable with a layer of that id.
 */
fun Drawable.setLayerColorFilter(
    @IdRes id: Int,
    @ColorInt color: Int
) {
    (this as? LayerDrawable)
        ?.findDrawableByLayerId(id)
        ?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
}

fun Context.getCompatColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

val Context.layoutInflater: LayoutInflater
    get() = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

fun Context.getDimensionPixelSize2(@DimenRes dimenRes: Int) =
    resources.getDimensionPixelSize(dimenRes)

fun Context.getTintedDrawable(@DrawableRes iconId: Int, @ColorInt color: Int): Drawable {
    // Throws if iconId has no drawable; mutate keeps the tint from reaching other users of the
    // resource.
    return DrawableCompat.wrap(getDrawableCompat2(iconId)!!).mutate()
        .apply { DrawableCompat.setTint(this, color) }
}

fun Context.getDrawableCompat2(@DrawableRes resId: Int): Drawable? =
    AppCompatResources.getDrawable(this, resId)

fun Context.getQuantityString2(@PluralsRes plurals: Int, quantity: Int): String {
    // quantity both picks the plural form and fills the single format argument, so a form such as
    // "%d items" with quantity 3 becomes "3 items".
    return resources.getQuantityString(plurals, quantity, quantity)
}

@ColorInt
fun Context.getThemeColor(@AttrRes themeAttrId: Int): Int {
    return resolveThemeColor(themeAttrId)
}

@ColorInt
fun Context.resolveThemeColor(@AttrRes themeAttrId: Int): Int {
    // resolveAttribute fills the per-thread TypedValue that the next obtainTypedValue call
    // returns, so data holds the colour; an unresolved attribute gives 0.
    return if (theme.resolveAttribute(themeAttrId, obtainTypedValue(), true)) {
        val typedValue = obtainTypedValue()
        typedValue.data
    } else {
        0
    }
}

fun Context.getThemeDrawable(@AttrRes attrRes: Int): Drawable? {
    return if (theme.resolveAttribute(attrRes, obtainTypedValue(), true)) {
        // Uses the resolved resourceId; an unresolved attribute gives null.
        getDrawableCompat2(obtainTypedValue().resourceId)
    } else {
        null
    }
}

fun Context.getTintedDrawableAttr(@DrawableRes drawableRes: Int, @AttrRes colorRes: Int): Drawable {
    return getTintedDrawable(drawableRes, getThemeColor(colorRes))
}

fun Context.startActivitySafely(intent: Intent) {
    val contextActivity = findActivity()
    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
    if (contextActivity == null) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    val ctx = contextActivity ?: this
    ctx.startActivity(intent)
}

val Context.requireActivity: Activity
    get() = findActivity()!!

/**
 * Unwraps base contexts until an Activity appears; a plain Context ends with null, which makes
 * requireActivity throw.
 */
tailrec fun Context.findActivity(): Activity? {
    return when {
        this is Activity -> this
        this is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

fun hasPermission(context: Context?, permission: String): Boolean {
    return try {
        // A null context compares null with PERMISSION_GRANTED and yields false, as does a
        // RuntimeException from the check.
        context?.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    } catch (e: RuntimeException) {
        false
    }
}

fun getActivity(context: Context): Activity? {
    return context.findActivity()
}

private val mainHandler: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

// One reusable TypedValue per thread for theme attribute lookups.
private val typedValueHolder = object : ThreadLocal<TypedValue>() {
    override fun initialValue(): TypedValue {
        return TypedValue()
    }
}

private fun obtainTypedValue(): TypedValue {
    return typedValueHolder.get()!!
}
