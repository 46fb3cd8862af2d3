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

/**
 * Consent dialog that shows an avatar taken from the "avatarUrl" argument.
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
        view.findViewById<VkConsentView>(ResourceIds.vk_consent_view).setAvatarUrl(arguments?.getString("avatarUrl"))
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
