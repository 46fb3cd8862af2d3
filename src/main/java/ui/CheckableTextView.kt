/*
 * A text view that can be checked: it keeps a boolean flag, shows it to drawables and selectors as
 * the checked state, and keeps it across saved instance state. setChecked and toggle change the
 * flag and call refreshDrawableState, which makes the view call onCreateDrawableState again, and
 * that method merges state_checked in. onSaveInstanceState wraps the parent's state in
 * CheckedSavedState together with the flag, and onRestoreInstanceState unwraps it in the reverse
 * order.
 */
package ui

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatTextView

class CheckableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr), Checkable {
    private var checked: Boolean = false

    override fun isChecked(): Boolean = checked

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Add the state we want.
        if (checked) {
            // Asks the parent for one extra slot (the size of CHECKED_STATE_SET) so that
            // mergeDrawableStates has room to copy state_checked into the returned array.
            val drawableState = super.onCreateDrawableState(extraSpace + (CHECKED_STATE_SET.size))
            return View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        } else {
            return super.onCreateDrawableState(extraSpace)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that this view did not save, such as null or a plain parent state, goes straight
        // to the parent and leaves the flag unchanged.
        if (state !is CheckedSavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)

        checked = state.isChecked
        // Refreshing here makes selectors show the restored value right away.
        refreshDrawableState()
    }

    override fun onSaveInstanceState(): Parcelable {
        val ss = CheckedSavedState(super.onSaveInstanceState())

        ss.setChecked(checked)
        return ss
    }

    override fun setChecked(checked: Boolean) {
        // Skips the refresh when the value is unchanged, so setting the same value twice costs no
        // redraw work.
        if (checked != this.checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun toggle() {
        // This assignment goes through setChecked by way of the Kotlin property, so toggle also
        // refreshes the drawable state.
        isChecked = !checked
    }

    private class CheckedSavedState : BaseSavedState {
        private var checked: Boolean = false

        val isChecked: Boolean
            get() = checked

        constructor(superState: Parcelable?) : super(superState)

        constructor(source: Parcel) : super(source) {
            // Reads the flag after the parent's fields, in the same order that writeToParcel
            // writes them; the int 1 means checked and 0 means unchecked.
            checked = source.readInt() != 0
        }

        fun setChecked(checked: Boolean) {
            this.checked = checked
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(if (checked) 1 else 0)
        }

        companion object {
            /**
             * Parcelable needs this static CREATOR to rebuild the saved state from a parcel when
             * the view is restored.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<CheckedSavedState> = object : Parcelable.Creator<CheckedSavedState> {
                override fun createFromParcel(source: Parcel): CheckedSavedState {
                    return CheckedSavedState(source)
                }

                override fun newArray(size: Int): Array<CheckedSavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
