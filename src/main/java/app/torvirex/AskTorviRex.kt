/*
 * Opens the VK password prompt with the token data and the tracking items the provider returns at
 * launch.
 */
package app.torvirex

import android.content.Context
import auth.flow2.RegistrationTrackingElement
import app.auth.token.TokenData
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity

internal class AskTorviRex(
    private val context: Context,
    private val itemsProvider: (() -> List<RegistrationTrackingElement>)?
) {
    fun launch(data: TokenData) {
        // Passes null items when no provider was given.
        VkAskPasswordActivity.launch(context, data, itemsProvider?.invoke())
    }
}
