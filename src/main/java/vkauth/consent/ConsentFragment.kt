package vkauth.consent

import android.os.Bundle
import android.view.View
import res.LayoutIds
import mk.ResourceIds
import mk.ThemeIds
import app.auth.AuthPictureProvider
import com.vk.auth.ui.BaseDialogFragment
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.consent.VkConsentView
import app.auth2.AccountManager
import legal.LegalInfoOpenerBase
import superapp.bridge.ServiceLocator
import vkconsent.ConsentData

/**
 * Consent dialog: the user's avatar (the "avatarUrl" argument) and what the host app gets.
 */
internal class ConsentFragment : BaseDialogFragment() {

    private var layoutId: Int = LayoutIds.vk_consent_fragment

    override fun getLayoutResId(): Int = layoutId

    override fun getTheme(): Int = ThemeIds.vk_consent_theme

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<VkAuthToolbar>(ResourceIds.toolbar).setPicture(AuthPictureProvider.getPicture(requireContext()))
        // The avatar URL may be null when no arguments are set or the key is absent; it is passed
        // on unchanged.
        val consent = view.findViewById<VkConsentView>(ResourceIds.vk_consent_view)
        consent.setAvatarUrl(arguments?.getString("avatarUrl"))
        // The host app the user signs in to: its name, the scopes it gets (auth.getAppScopes) and
        // its terms and privacy policy, which the links open.
        val config = AccountManager.getConfig()
        val terms = config.serviceUserAgreement.orEmpty()
        val privacy = config.servicePrivacyPolicy.orEmpty()
        consent.setConsentData(ConsentData(config.clientUiInfo?.appName.orEmpty(), null, true,
            { ServiceLocator.superappApi().auth.getAppScopes().map { it.toList() } }, terms, privacy, true))
        consent.setLegalInfoOpenerDelegate(LegalInfoOpenerBase(requireContext()).apply { setLinks(terms, privacy) })
    }

    companion object {

        /**
         * The avatar URL goes into arguments, so it is kept when the fragment is recreated.
         */
        fun newInstance(avatarUrl: String?): ConsentFragment {
            return ConsentFragment().also {
                it.arguments = Bundle(1).apply { putString("avatarUrl", avatarUrl) }
            }
        }
    }
}
