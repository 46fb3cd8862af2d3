/*
 * Callbacks for the two reserved links in the legal-notes text.
 */
package app.dormelix

interface DormeLixListener {
    fun onPolicyClicked()
    fun onTermsClicked()
}
