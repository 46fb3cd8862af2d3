/*
 * Hosts a payment page in the browser screen and hands its outcome back to the screen that opened
 * it. The Builder resolves the start URL and packs it, the application id and an optional
 * for-result flag into the arguments. onAttach reads that flag, and closeScreen later uses it to
 * choose between finishing the activity and a back press. A result from the page goes through
 * handleActivityResult, which sets the activity result before closing. Links to non-payment hosts
 * are handed to an external browser, and the page reaches the app through a lazily built JS
 * bridge.
 */
package app.superapp.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import app.access2.AdEventType
import app.access2.WebAppCallback
import app.apps.AppId
import app.browser.BrowserLauncher
import app.delegates.unsafeLazy
import app.jsbridge.AndroidJsBridge
import jsbridge.JsInterface
import app.presenter.AppLaunchInfo
import app.presenter.AppPresenter
import res.StringIds
import app.util.MainThread
import browser.bridge.BrowserResultView
import org.json.JSONObject
import permission.PermissionHelper
import superapp.bridge.ServiceLocator

open class PaymentBrowserFragment : CatalogBanner(), BrowserResultView {

    companion object

    /**
     * Built from browserView.adController on first use, which happens in onActivityResult, so
     * browserView must be available by then.
     */
    private val resultHandlerLazy: ResultHandler by lazy { ResultHandler(browserView.adController) }

    private val resultHandler: ResultHandler
        get() = resultHandlerLazy

    override fun createPresenter(dataProvider: AppLaunchInfo): AppPresenter = AppPresenter(this, dataProvider)

    override val webClient: WebClient get() = webClientLazy

    private val webClientLazy: WebClient by lazy { WebClient(this) }

    override val bridge: WebAppCallback get() = bridgeLazy

    /**
     * Created on the first read of bridge; the cast holds because createPresenter here returns an
     * AppPresenter.
     */
    private val bridgeLazy: WebAppCallback by unsafeLazy { createBridge(presenter as AppPresenter) }

    /**
     * Stays false unless the Builder's setForResult was called; closeScreen branches on it.
     */
    private var forResult = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Missing arguments or a missing key both give false.
        forResult = arguments?.getBoolean("for_result", false) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lockOrientation()
    }

    protected open fun lockOrientation() {
        activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    fun setResultCode(resultCode: Int) {
        activity?.setResult(resultCode)
    }

    fun setResultWithData(resultCode: Int, data: Intent) {
        activity?.setResult(resultCode, data)
    }

    /**
     * With a null intent only the code is set. The result is set before closeScreen runs, because
     * an activity's result must be set before it finishes for the opener to receive it.
     */
    override fun handleActivityResult(resultCode: Int, intent: Intent?) {
        if (intent == null) {
            setResultCode(resultCode)
        } else {
            setResultWithData(resultCode, intent)
        }
        MainThread.runOnUiThread { closeScreen() }
    }

    /**
     * The pay page's result: it goes back to the opener (as "vk_pay_result") and the screen closes.
     */
    override fun showMessage(token: String) {
        handleActivityResult(Activity.RESULT_OK, Intent().putExtra("vk_pay_result", token))
    }

    /** The pay page closes: the opener gets the result set so far (none: cancelled). */
    override fun dismiss() {
        closeScreen()
    }

    class Builder(url: String?) {

        val args: Bundle = Bundle()

        init {
            // An id of zero falls back to AppId.default().id.
            val appId: Long = AppId.APP_ID_VK_PAY.id
            args.putString("key_url", resolveUrl(url))
            args.putLong(
                "key_application_id",
                if (appId == 0L) AppId.default().id else appId
            )
        }

        /**
         * A null or empty URL gives the configured default URL. A URL that starts with the prefix
         * has that first occurrence replaced by the default URL, so prefix + "/pay" becomes
         * default + "/pay". Any other URL is returned unchanged.
         */
        private fun resolveUrl(url: String?): String {
            val bankAppDefaultUrl: String = ServiceLocator.payments().config().defaultUrl()
            if (url == null || url.isEmpty()) {
                return bankAppDefaultUrl
            }
            val link: String = if (url.startsWith("vkpay")) {
                url.replaceFirst("vkpay", bankAppDefaultUrl)
            } else {
                return url
            }
            val builder: Uri.Builder = Uri.parse(link).buildUpon()
            return builder.toString()
        }

        fun build(): PaymentBrowserFragment {
            val f = PaymentBrowserFragment()
            f.arguments = args
            return f
        }

        fun setForResult(): Builder {
            args.putBoolean("for_result", true)
            return this
        }
    }

    /**
     * Denial is ignored; the function runs only if the permissions are granted.
     */
    override fun onPermissionsGranted(function: () -> Unit) {
        PermissionHelper.requestPermission(
            activity,
            PermissionHelper.permissions(),
            StringIds.permissionRequestTitle,
            StringIds.permissionRequestMessage,
            onGranted = function,
            onDenied = { _ -> }
        )
    }

    override fun onResume() {
        super.onResume()
        // Only once the browser is ready: every resume then sends UPDATE_INFO with an empty JSON
        // object.
        if (isBrowserReady) {
            browserView.adController.trackEvent(AdEventType.UPDATE_INFO, JSONObject())
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 21, a result code of -1 (RESULT_OK) with data asks for permissions first and
        // then passes data.data to the handler; data.data!! throws if the intent carries no URI.
        // Any other outcome for 21 cancels with "Cancelled". Other request codes only reach super.
        if (requestCode == 21 && resultCode == -1 && data != null) {
            PermissionHelper.requestPermission(
                activity,
                PermissionHelper.permissions(),
                StringIds.permissionRequestTitle,
                StringIds.permissionRequestMessage,
                onGranted = {
                    val activity2 = requireActivity()
                    resultHandler.handleResult(activity2, data.data!!)
                }
            )
        } else if (requestCode == 21) {
            resultHandler.cancel("Cancelled")
        }
    }

    /**
     * When opened for a result, finishing delivers the result set so far; otherwise a back press
     * leaves the screen.
     */
    open fun closeScreen() {
        if (forResult) {
            activity?.finish()
        } else {
            activity?.onBackPressed()
        }
    }

    protected open fun createBridge(presenter: AppPresenter): WebAppCallback =
        JsBridgeProvider(presenter)

    protected open class WebClient(fragment: PaymentBrowserFragment) :
        BaseWebClient(fragment) {

        // Payment hosts return false. Any other URL is opened with BrowserLauncher for the
        // payments app package and returns true.
        override fun shouldOverrideUrl(url: String): Boolean {
            val host: String? = Uri.parse(url).host
            if (host != null && isPaymentHost(host)) {
                return false
            }
            val context = fragment.requireContext()
            BrowserLauncher.open(
                context = context,
                packageName = ServiceLocator.paymentsAppPackage(),
                url = url
            )
            return true
        }

        // Matches the default URL's host or any subdomain of it, ignoring case: for base host B,
        // both B and x.B match, but xB does not, because the leading dot is required. A missing or
        // empty base host matches nothing.
        private fun isPaymentHost(host: String): Boolean {
            val baseHost: String = Uri.parse(ServiceLocator.payments().config().defaultUrl()).host ?: return false
            if (baseHost.isEmpty()) {
                return false
            }
            return host.equals(baseHost, ignoreCase = true) ||
                host.endsWith(".$baseHost", ignoreCase = true)
        }
    }

    class JsBridgeProvider(private val presenter: AppPresenter) : WebAppCallback {

        /**
         * Each call creates a new AndroidJsBridge over the same presenter, exposed under the name
         * "AndroidBridge".
         */
        override fun get(): JsInterface {
            val bridge = AndroidJsBridge(presenter)
            return JsInterface("AndroidBridge", bridge)
        }
    }
}
