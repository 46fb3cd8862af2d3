/*
 * Attach it to an EditText with addTextChangedListener; only the after-change callback reports,
 * once for each edit.
 */
package tracking

import android.text.Editable
import android.text.TextWatcher
import app.tracking.InteractionTracker
import app.tracking.TrackingElementName

/**
 * Reports each edit of a tracked field to the tracker as an interaction with [element].
 */
class TrackingTextWatcher(
    private val element: TrackingElementName,
    private val tracker: InteractionTracker
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    /**
     * The text is ignored, so changing back to the old text still counts as another interaction.
     */
    override fun afterTextChanged(s: Editable?) {
        tracker.trackInteraction(element)
    }
}
