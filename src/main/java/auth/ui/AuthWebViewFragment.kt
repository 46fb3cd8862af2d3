/*
 * Hosts a bare WebView whose address is picked from the arguments that the companion factories
 * build. A plain url argument (from the auth or restore bundles) wins. Only without one does a
 * BanInfo argument yield the blocked page on AuthActivityArgs.domain. When a ban screen is
 * destroyed for good, and not for a configuration change, every AuthLib listener hears onDismiss.
 * The key constants are the only link between building and reading the arguments, so a bundle
 * without a matching key leaves the view blank.
 */
package auth.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import app.auth2.AccountManager
import app.auth2.AuthLib
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.core.AuthActivityArgs
import auth.AppCredentialsParcel
import nu.BanInfo

/**
 * Shows an account page the auth flow sends the user to in a web view: the ban page of a banned
 * account, or the passport page of an answer that asks for one.
 */
class AuthWebViewFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            // Setting a WebViewClient keeps link navigation inside this view instead of handing it
            // to another app.
            webViewClient = WebViewClient()
            // With no arguments, or with neither key present, nothing is loaded and the view stays
            // empty.
            pageUrl()?.let { loadUrl(it) }
        }

    /** The ban page closing ends its step: the flow's listeners hear the dismiss (AuthLauncher's ban listener ends). */
    override fun onDestroy() {
        // isChangingConfigurations filters out rotation, when the fragment is only recreated and
        // the step has not closed. Only bundles from createBanBundle carry KEY_BAN_INFO.
        if (arguments?.containsKey(KEY_BAN_INFO) == true && activity?.isChangingConfigurations != true) AuthLib.notifyCallbacks { it.onDismiss() }
        super.onDestroy()
    }

    /** The page of the arguments: the passport url as given, the ban page with the banned session's token. */
    private fun pageUrl(): String? {
        val args = arguments ?: return null
        // A url takes priority over ban info. No factory here puts both, so the order matters only
        // for bundles built by hand.
        args.getString(KEY_URL)?.let { return it }
        val banInfo = args.getParcelable<BanInfo>(KEY_BAN_INFO) ?: return null
        return "https://${AuthActivityArgs.domain}/blocked" + (banInfo.accessToken?.let { "?access_token=$it" } ?: "")
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_BAN_INFO = "ban_info"
        private const val KEY_CREDENTIALS = "credentials"
        private const val KEY_IS_AUTH = "is_auth"
        private const val KEY_RESTORE_DATA = "restore_data"

        fun createBanBundle(banInfo: BanInfo): Bundle = Bundle().apply { putParcelable(KEY_BAN_INFO, banInfo) }

        /**
         * A null url is stored as a null string, so pageUrl finds no page for such a bundle.
         */
        fun createAuthBundle(url: String?, credentials: AppCredentialsParcel?, isAuth: Boolean): Bundle = Bundle().apply {
            putString(KEY_URL, url)
            putParcelable(KEY_CREDENTIALS, credentials)
            putBoolean(KEY_IS_AUTH, isAuth)
        }

        /** The restore page at [url]; [restoreData] is what the page restores. */
        fun createRestoreBundle(url: String, restoreData: String?): Bundle = Bundle().apply {
            putString(KEY_URL, url)
            putString(KEY_RESTORE_DATA, restoreData)
        }

        /** The restore page for the session of [accessToken] (on the kit's UI host unless [url] is given). */
        fun createArgs(accessToken: String?, url: String?, restoreData: String?): Bundle = createRestoreBundle(
            url ?: Uri.Builder().scheme("https").authority(AccountManager.vkUiHost).appendPath("restore")
                .apply { accessToken?.let { appendQueryParameter("access_token", it) } }.build().toString(),
            restoreData
        )
    }
}
