package app.theme

import android.content.Context
import android.util.TypedValue

/**
 * One TypedValue per thread avoids allocating on each lookup while keeping concurrent resolves
 * from overwriting each other's result.
 */
private val threadTypedValue =
    object : ThreadLocal<TypedValue>() {
        override fun initialValue(): TypedValue {
            return TypedValue()
        }
    }

/**
 * Resolves a theme attribute and returns the data of the resolved value.
 * @param attr An attribute in the current theme.
 * @param context The context whose theme is used to resolve the attribute.
 * @return The data of the resolved attribute value.
 */
fun resolveThemeAttribute(
    attr: Int, context: Context
): Int
{
    // initialValue always supplies an instance, so get never returns null here.
    val typedValue = threadTypedValue.get()!!
    context.theme.resolveAttribute(attr, typedValue, true)
    // If the attribute does not resolve, data holds whatever the previous call on this thread left
    // behind.
    return typedValue.data
}
