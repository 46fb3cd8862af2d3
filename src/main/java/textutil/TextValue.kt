package textutil

import android.widget.TextView

/** The text of this view as a plain string. */
fun TextView.textValue(): String = text.toString()
