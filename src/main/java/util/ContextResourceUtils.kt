/*
 * Every colour lookup goes through resolveColor and the theme-colour extension. Observers live in
 * a set this object owns and stay there until they are unregistered.
 */
package util

import android.content.Context
import android.graphics.drawable.Drawable
import app.ext.getTintedDrawableAttr
import app.ext.resolveThemeColor
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Theme colours and drawables, and the observers of resource changes.
 */
object ContextResourceUtils {

    /**
     * Copy-on-write set: adding the same observer twice keeps one entry, and an iteration sees a
     * snapshot even if observers change meanwhile.
     */
    private val observers = CopyOnWriteArraySet<ResourceObservable.Observer>()

    fun register(observer: ResourceObservable.Observer) {
        observers.add(observer)
    }

    fun unregister(observer: ResourceObservable.Observer) {
        observers.remove(observer)
    }

    /** The colour that the theme attribute [attrRes] gives; 0 when the theme lacks it. */
    fun resolveColor(context: Context, attrRes: Int): Int = context.resolveThemeColor(attrRes)

    /**
     * Same lookup as resolveColor, under another name.
     */
    fun getColor(context: Context, attrRes: Int): Int = resolveColor(context, attrRes)

    fun getColorFromAttr(context: Context, attrRes: Int): Int = resolveColor(context, attrRes)

    /** The drawable [drawableResId] tinted with the colour of the theme attribute [colorResId]. */
    fun getTintedDrawable(context: Context, drawableResId: Int, colorResId: Int): Drawable =
        context.getTintedDrawableAttr(drawableResId, colorResId)
}
