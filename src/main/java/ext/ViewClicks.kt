package ext

import android.view.View

/** Runs [action] on each click of this view. */
fun View.setClickListener(action: (View) -> Unit) = setOnClickListener(action)

/** Runs [action] after [delayMs] milliseconds on this view's thread. */
fun View.postWithDelay(delayMs: Long = 0L, action: () -> Unit) = postDelayed(action, delayMs)
