/*
 * The analytics sink of one mini-app screen: implementations are called at each bridge method,
 * permission sheet, consent, dismiss and legal-link step.
 */
package chat.model

/**
 * The analytics of one mini-app screen: events of the page's bridge methods and of the
 * permission and consent sheets it shows.
 */
interface AdsState {
    /** [action] ("show", "allow", "deny") on the sheet of [event]. */
    fun track(event: String, action: String)

    /** The page called [method]. */
    fun trackMethod(method: String)

    /** [method] waits for a result from another screen. */
    fun markPending(method: String)

    fun onConsentSheetShown()

    fun onConsentAccepted()

    fun onDismissRequested()

    fun onDismissed()

    fun onTermsOpened()

    fun onPrivacyPolicyOpened()

    fun onUserAgreementOpened()

    fun onLicenseOpened()
}
