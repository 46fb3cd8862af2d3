/*
 * Shows the page whose URL createArgs put into the arguments, in a WebView the fragment builds in
 * code with no layout file.
 */
package app.superapp.browser

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * The support page the auth flow opens (VkAuthRouter's support step), in a web view.
 */
class SupportWebFragment : Fragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(inflater.context).apply {
            settings.javaScriptEnabled = true
            // With a WebViewClient set, links load inside this view rather than in a separate
            // browser app.
            webViewClient = WebViewClient()
            // Without a url argument the view stays blank.
            arguments?.getString(KEY_URL)?.let { loadUrl(it) }
        }

    companion object {
        private const val KEY_URL = "url"

        fun createArgs(url: String): Bundle = Bundle().apply { putString(KEY_URL, url) }
    }
}
