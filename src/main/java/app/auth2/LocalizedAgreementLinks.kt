/*
 * Extends UserAgreementInfo so that each read of the client user agreement link is passed through
 * AgreementLinkLocalizer. The other two links stay as given.
 */
package app.auth2

import app.auth.AgreementLinkLocalizer

/**
 * Класс, подставляющий локализованную ссылку на Пользовательское соглашение
 */
class LocalizedAgreementLinks(
    clientUserAgreementLink: String,
    clientPrivacyPolicyLink: String,
    localUserAgreementLink: String?
) : UserAgreementInfo(clientUserAgreementLink, clientPrivacyPolicyLink, localUserAgreementLink) {

    override val clientUserAgreementLink: String get() =
        AgreementLinkLocalizer.localize(super.clientUserAgreementLink)
}
