/*
 * Shows a full-screen dialog that asks for a password while extending a token. createArguments
 * puts the token data into the fragment's arguments. onViewCreated reads it back and hands it to
 * the password view, so the fragment must be created with those arguments.
 */
package app.auth.token

import android.os.Bundle
import android.view.View
import app.auth.AuthPictureProvider
import app.auth.R
import com.vk.auth.ui.BaseDialogFragment
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.password.askpassword.VkAskPasswordView

internal class ExtendTokenPasswordFragment : BaseDialogFragment() {

    override fun getLayoutResId(): Int =
        R.layout.vk_auth_extend_token_password_fragment

    private lateinit var askPasswordData: TokenData

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the arguments were not built by createArguments, because the key is missing
        // and the value is forced non-null.
        @Suppress("DEPRECATION")
        askPasswordData = arguments?.getParcelable<TokenData>(EXTRA_EXTEND_TOKEN_PASSWORD_DATA)!!

        view.findViewById<VkAuthToolbar>(R.id.toolbar).setPicture(AuthPictureProvider.getPicture(requireContext()))

        view.findViewById<VkAskPasswordView>(R.id.vk_ask_pass_view).apply {
            setAskPasswordData(askPasswordData)
            // Focusing the view lets the user type straight into it when the dialog opens.
            requestFocus()
        }
    }

    override fun getTheme(): Int = R.style.VkAuthTheme_Dialog_Fullscreen

    companion object {

        fun createArguments(extendTokenData: TokenData): Bundle {
            // The bundle is sized for the single entry it holds.
            return Bundle(1).apply {
                putParcelable(EXTRA_EXTEND_TOKEN_PASSWORD_DATA, extendTokenData)
            }
        }

        private const val EXTRA_EXTEND_TOKEN_PASSWORD_DATA = "extra_extend_token_password_data"
    }

}
