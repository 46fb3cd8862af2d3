package app.ext

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

/** The activity behind this context, or null. */
fun Context.asActivity(): Activity? = findActivity()

/** The FragmentActivity behind this context, or null. */
fun Context.asFragmentActivity(): FragmentActivity? = findActivity() as? FragmentActivity
