/*
 * Shows a legal-notes text with tappable links in a TextView. Two reserved link targets go to the
 * listener, and any other URL goes to a NewFlowAction helper. On construction it attaches a
 * LinkifiedText and renders the first text, and every later setText or applyFormatted call
 * rebuilds the links. clearLinks detaches the view.
 */
package app.dormelix

import android.graphics.Color
import android.widget.TextView
import app.auth2.NewFlowAction
import res.ResStrings

class DormeLixView(
    private val presenter: DormeLixListener,
    dormeLixView: TextView,
    buttonText: String = "",
    underline: Boolean = true,
    private val linkColor: Int = Color.TRANSPARENT,
    private var textTransform: ((String) -> String)? = null
) {

    companion object DormeLixCompanion

    private val appContext = dormeLixView.context.applicationContext

    /**
     * Lazy, so the helper is only built the first time a non-reserved link is tapped.
     */
    private val helper: NewFlowAction by lazy {
        NewFlowAction(appContext)
    }

    private val linkifier: LinkifiedText

    init {
        linkifier = LinkifiedText(underline, linkColor) { url ->
            when {
                // Exact match on the href, so a tag with href "service_terms" calls onTermsClicked
                // and anything else falls through.
                url == "service_terms" -> presenter.onTermsClicked()
                url == "service_policy" -> presenter.onPolicyClicked()
                else -> helper.handleUrl(url)
            }
        }
        // Attaching must come before setText, because LinkifiedText ignores text while no TextView
        // is attached.
        linkifier.attachTo(dormeLixView)
        setText(buttonText)
    }

    fun clearLinks() = linkifier.detach()

    fun applyFormatted(baseText: Int, buttonText: String) {
        // A non-null textTransform replaces the resource formatting entirely and baseText is
        // ignored. Otherwise buttonText fills the resource's format argument, and the result is
        // parsed as HTML.
        val term = textTransform?.invoke(buttonText) ?: appContext.getString(baseText, buttonText)
        linkifier.setHtmlText(term)
    }

    fun setText(buttonText: String) {
        applyFormatted(ResStrings.legal_notes_text, buttonText)
    }

}
