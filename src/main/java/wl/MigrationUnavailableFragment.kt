/*
 * Shows a single centred text with the migration-unavailable message. The view is a plain TextView
 * built in code, with no layout file and no interaction.
 */
package wl

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import res.R

/**
 * Shown when the account cannot be moved over: its number is linked to another account
 * (VkAuthRouter.close).
 */
class MigrationUnavailableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.vk_auth_migration_unavailable)
        }
}
