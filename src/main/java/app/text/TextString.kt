package app.text

import android.widget.TextView

/** The view's current text as a plain string. */
fun TextView.textString(): String = text.toString()
