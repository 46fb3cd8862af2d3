/*
 * Hosts the linking password view and hands it the SidTokenData passed in through createArgs; the
 * view itself carries out the password step.
 */
package yl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.auth.token.SidTokenData
import com.vk.auth.ui.password.migrationpassword.VkcMigrationPasswordView

/**
 * The password step of an account link by sid (VkAuthRouter's ask-password step for [SidTokenData]),
 * on the linking variant of the password view.
 */
internal class SidPasswordFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VkcMigrationPasswordView(requireActivity())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The single-argument getParcelable is deprecated on newer Android. The fragment must be
        // created with createArgs, because a missing bundle or entry throws here.
        @Suppress("DEPRECATION")
        (view as VkcMigrationPasswordView).setAskPasswordData(requireArguments().getParcelable<SidTokenData>(KEY_DATA)!!)
    }

    companion object {
        private const val KEY_DATA = "sid_token_data"

        /**
         * Capacity 1, as the bundle holds only this entry.
         */
        fun createArgs(data: SidTokenData): Bundle = Bundle(1).apply { putParcelable(KEY_DATA, data) }
    }
}
