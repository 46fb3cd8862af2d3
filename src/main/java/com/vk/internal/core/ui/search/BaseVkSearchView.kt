/*
 * A horizontal search bar built in code: a back button, a single-line query field that takes the
 * spare width and one secondary action icon. Both icons start hidden. The back button appears only
 * while a listener is set, and the secondary icon only while a SearchAction is set and
 * updateSecondaryAction has not hidden it. Query text reaches callers as an Observable of change
 * events, optionally debounced on the main thread, and the keyboard is shown or hidden for the
 * query field.
 */
package com.vk.internal.core.ui.search

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import action.SearchAction
import app.valvato.TextChangeEvent
import app.valvato.TextViewTextObservable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import res.R
import java.util.concurrent.TimeUnit

/**
 * Search bar of the lists: a back button, the query field and one optional secondary action (the
 * filters), which can be shown as active.
 */
open class BaseVkSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val backView = ImageView(context)
    private val queryView = EditText(context)
    private val secondaryActionView = ImageView(context)

    /**
     * Kept so that updateSecondaryAction refuses to show an icon while no action is set.
     */
    private var secondaryAction: SearchAction? = null

    var isVoiceInputEnabled: Boolean = false
        private set

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        backView.setImageResource(R.drawable.ic_back)
        backView.visibility = View.GONE
        addView(backView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        queryView.setSingleLine()
        // The input method shows a search key instead of Enter.
        queryView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Width 0 with weight 1 lets the field take all the width the two icons leave.
        addView(queryView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        secondaryActionView.visibility = View.GONE
        addView(secondaryActionView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Query changes, [debounceMs] apart at least (0: each one); with [emitCurrent] the current
     * query comes first.
     */
    fun observeQueryChangeEvents(debounceMs: Long = 0L, emitCurrent: Boolean = false): Observable<TextChangeEvent> {
        val source = TextViewTextObservable(queryView)
        val events = if (emitCurrent) source else source.asObservable()
        // Debounce emits a change only after the text stays still for debounceMs. For example,
        // typing "a" then "ab" 100 ms apart with 300 gives only "ab", 300 ms after the last key,
        // delivered on the main thread. A value of 0 or less passes every change straight through.
        return if (debounceMs > 0) events.debounce(debounceMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) else events
    }

    fun getQuery(): String = queryView.text.toString()

    fun setQuery(query: String) {
        queryView.setText(query)
        // Puts the cursor after the new text, so typing continues at its end.
        queryView.setSelection(query.length)
    }

    fun setVoiceInputEnabled(enabled: Boolean) {
        isVoiceInputEnabled = enabled
    }

    fun setOnBackClickListener(listener: (() -> Unit)?) {
        // The back icon shows only while a listener exists; null hides it and removes the click
        // listener.
        backView.visibility = if (listener != null) View.VISIBLE else View.GONE
        // Adapts the no-argument listener to a View click listener, or passes null through.
        backView.setOnClickListener(listener?.let { { _: View -> it() } })
    }

    fun setSecondaryAction(action: SearchAction?) {
        secondaryAction = action
        // On null the previous icon and description stay set, but the view is hidden.
        if (action != null) {
            secondaryActionView.setImageResource(action.iconRes)
            secondaryActionView.contentDescription = context.getString(action.contentDescriptionRes)
        }
        secondaryActionView.visibility = if (action != null) View.VISIBLE else View.GONE
    }

    fun setSecondaryActionListener(listener: (() -> Unit)?) {
        secondaryActionView.setOnClickListener(listener?.let { { _: View -> it() } })
    }

    /**
     * Shows or hides the secondary action; [active] marks it as changed from its default.
     */
    fun updateSecondaryAction(visible: Boolean, active: Boolean) {
        // Shown only when asked for and when an action has been set.
        secondaryActionView.visibility = if (visible && secondaryAction != null) View.VISIBLE else View.GONE
        secondaryActionView.isActivated = active
        // Inactive icons are dimmed to 60% opacity and active ones are fully opaque; isActivated
        // also lets a state-list drawable switch to its activated look.
        secondaryActionView.alpha = if (active) 1f else 0.6f
    }

    /**
     * Lays out the bar again after its parts changed.
     */
    fun refresh() {
        // requestLayout remeasures after visibility or icon changes, and invalidate redraws.
        requestLayout()
        invalidate()
    }

    fun showKeyboard() {
        // Focus comes first, since the input method serves the focused field.
        queryView.requestFocus()
        inputMethodManager().showSoftInput(queryView, 0)
    }

    fun hideKeyboard() {
        // Hides the keyboard, then drops focus so the field stops taking key input.
        inputMethodManager().hideSoftInputFromWindow(queryView.windowToken, 0)
        queryView.clearFocus()
    }

    /**
     * Fetched from the context on every call.
     */
    private fun inputMethodManager() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
