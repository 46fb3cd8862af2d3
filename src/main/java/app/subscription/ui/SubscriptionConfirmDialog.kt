/*
 * Builds a bottom-sheet confirmation for starting a paid subscription in a web app and reports the
 * user's choice through three callbacks. Factory.create fills the lateinit fields, and
 * createBodyView later reads them to build the title, description, payment-date line and icon.
 * Confirm and the payment-settings link both set skipDismiss before the sheet closes, so
 * handleDismiss calls onDismiss only for other closes.
 */
package app.subscription.ui

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bottomsheet.ConfirmDialogFragment
import app.ext.getQuantityString2
import app.ext.getThemeColor
import app.image.ImageLoader
import app.image.ImageViewFactory
import app.model.SubscriptionInfo
import app.model.WebApiApplication
import com.vk.core.ui.themes.VKPlaceholderView
import superapp.bridge.ServiceLocator
import res.ColorIds
import res.LayoutIds
import res.PeriodIds
import res.StringIds
import res.ViewIds
import widget.DateFormatter

class SubscriptionConfirmDialog : ConfirmDialogFragment() {

    companion object Factory {
        /**
         * Must be used instead of the constructor: the fields it assigns are lateinit, and
         * createBodyView reading any of them unassigned throws
         * UninitializedPropertyAccessException.
         */
        fun create(
            webApp: WebApiApplication,
            subscriptionInfo: SubscriptionInfo,
            onConfirm: (() -> Unit),
            onDismiss: () -> Unit,
            onPaymentSettings: () -> Unit
        ): SubscriptionConfirmDialog {
            val fragment = SubscriptionConfirmDialog()
            fragment.webApp = webApp
            fragment.subscriptionInfo = subscriptionInfo
            fragment.onConfirm = onConfirm
            fragment.onDismiss = onDismiss
            fragment.onPaymentSettings = onPaymentSettings
            return fragment
        }
    }

    // Set when the dialog is closed by confirm or payment settings, so onDismiss is not reported
    private var skipDismiss = false
    private lateinit var webApp: WebApiApplication
    private lateinit var subscriptionInfo: SubscriptionInfo
    private lateinit var onConfirm: (() -> Unit)
    private lateinit var onDismiss: () -> Unit
    private lateinit var onPaymentSettings: () -> Unit

    /**
     * onCancel does nothing here, so a close that is not a confirm is reported only through
     * handleDismiss.
     */
    init {
        setButtonListener(
            object : ConfirmDialogFragment.ButtonListener {
                override fun onCancel() {}

                override fun onConfirmClicked() {
                    // Set before onConfirm so that the dismissal following the confirm is not also
                    // reported as onDismiss.
                    skipDismiss = true
                    onConfirm()
                }
            }
        )
    }

    override fun createBodyView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(
            LayoutIds.subscription_confirm_dialog_view,
            null,
            false
        )

        val icon = view.findViewById<VKPlaceholderView>(ViewIds.image)
        val description = view.findViewById<TextView>(ViewIds.description)
        val paymentSettings = view.findViewById<TextView>(ViewIds.payment_settings)
        val title = view.findViewById<TextView>(ViewIds.title)

        dismissListener = DialogInterface.OnDismissListener { handleDismiss(it) }

        val votes = requireContext().getQuantityString2(PeriodIds.vk_votes, subscriptionInfo.votes)
        val days = requireContext().getQuantityString2(PeriodIds.vk_days, subscriptionInfo.periodDays)

        val fullTitle = getString(
            StringIds.vk_create_subscription_title,
            webApp.title,
            votes,
            days
        )
        // Bold span over the votes and period at the end of the title
        val sb = SpannableStringBuilder(fullTitle)
        // Start and end are counted back from the title's end: with a 40-character title, votes of
        // 8 characters and days of 7, the span runs from 40 - 15 - 3 = 22 to 39, leaving the final
        // character unstyled.
        sb.setSpan(
            StyleSpan(Typeface.BOLD),
            fullTitle.length - (votes.length + days.length) - 3,
            fullTitle.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        title.text = sb

        description.text = subscriptionInfo.description

        val factory: ImageViewFactory<View> = ServiceLocator.instance().imageViewFactory()
        val loader = factory.create(requireContext())
        // Null when there are no payment methods or getImage(72) finds nothing; the icon block
        // below treats that and a blank URL alike by hiding the placeholder.
        val imageLoader = subscriptionInfo.paymentMethods?.getImage(72)?.url

        val settings = getString(StringIds.vk_in_paiment_settings)
        val paymentText = getString(
            StringIds.vk_subscription_payment_info,
            DateFormatter.formatShortDate(requireContext(), subscriptionInfo.expiresAt.toInt(), false, false),
            settings
        )
        // Same counting as the title: for a 50-character text and a 12-character settings string,
        // the link covers 35 to 49, so the last character is not clickable.
        val start = paymentText.length - settings.length - 3
        val end = paymentText.length - 1

        val ss = SpannableString(paymentText)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                onPaymentSettings()
                skipDismiss = true
                dismissSheet()
            }

            // Draws the link in the theme's accent color with no underline instead of the default
            // link style.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = requireContext().getThemeColor(ColorIds.vk_accent)
                ds.isUnderlineText = false
            }
        }

        paymentSettings.linksClickable = true
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpan, so
        // the settings link would not respond.
        paymentSettings.movementMethod = LinkMovementMethod.getInstance()
        ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        paymentSettings.text = ss

        // With a URL, the placeholder is swapped for the loader's view and loaded with a corner
        // radius of 14; otherwise the icon is hidden.
        if (!imageLoader.isNullOrBlank()) {
            icon.replaceWith(loader.view)
            loader.load(
                imageLoader,
                ImageLoader.ImageParams(cornerRadiusF = 14.0f)
            )
        } else {
            icon.visibility = View.GONE
        }
        return view
    }

    /**
     * Clears the flag after every dismissal so a later close of the same fragment is reported
     * normally.
     */
    private fun handleDismiss(dialog: DialogInterface?) {
        if (!skipDismiss) {
            onDismiss()
        }
        skipDismiss = false
    }

    override fun getTitleText(): String {
        return getString(StringIds.vk_create_subscription_confirm)
    }

    override fun getCancelText(): String {
        return getString(StringIds.vk_create_subscription_dismiss)
    }

    override fun hasCancelButton() = true

}
