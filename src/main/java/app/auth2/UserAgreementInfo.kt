/*
 * Carries agreement and privacy links; itemsProvider gives legal links, empty until replaced.
 */
package app.auth2

open class UserAgreementInfo(
    open val clientUserAgreementLink: String,
    open val clientPrivacyPolicyLink: String,
    open val extraLink: String?
) {
    var itemsProvider: () -> List<LegalLink> = { emptyList() }
}
