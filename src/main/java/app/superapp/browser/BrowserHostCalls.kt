/*
 * Takes the host-screen methods BrowserCommands forwards, parses their JSON and runs each one.
 * Some answer at once through answer. Others start an Rx request kept in the fragment's pageLoader
 * and answer or fail when it ends, and the rest hand off to the superapp host. Any exception
 * thrown while the parameters are read becomes INVALID_PARAMS for the page; failures inside the
 * asynchronous requests reach the page through sendError instead.
 */
package app.superapp.browser

import android.net.Uri
import app.access2.WebAppMethod
import app.apps.AppLauncher
import app.browser.CustomTabOpener
import app.browser.DownloadHelper
import app.identity.IdentityFragment
import app.model.ImageGallery
import app.model.ImageSize
import app.request2.GetApp
import app.request2.GetGroupsList
import app.statusbar.StatusBarController
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import config.StatusBarConfig
import events.AdEventData.BridgeErrorCode
import identitycontext.IdentityContext
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import ui.progress.BaseFragmentActivity
import webbridge.ViewBridge

/**
 * The bridge methods of one browser screen that the kit's own screens and helpers answer: the
 * host's friends invite box, people search, image preview, community picker and pay form (their
 * results come back to the page through the screen's ActivityResultHandler, by request code), the
 * identity card screen, a custom tab, an app of the device, a download and the screen's status bar.
 */
internal class BrowserHostCalls(private val fragment: CatalogBanner, private val bridge: ViewBridge) {

    /**
     * host and context are getters, so each use reads the current host and context. requireContext
     * throws when the fragment is detached, and call reports that as INVALID_PARAMS.
     */
    private val host get() = ServiceLocator.superappHost()
    private val context get() = fragment.requireContext()

    /** Runs [method] with the page's parameters [json]; a bad parameter is the page's "Invalid params". */
    fun call(method: WebAppMethod, json: String) = try {
        // A blank string becomes "{}", so methods whose parameters are all optional still run.
        run(method, JSONObject(json.ifBlank { "{}" }))
    } catch (e: Exception) {
        bridge.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
    }

    private fun run(method: WebAppMethod, params: JSONObject) {
        // Read for every method. If the presenter has no app and its getter throws, the catch in
        // call reports INVALID_PARAMS.
        val app = fragment.presenter.app
        when (method) {
            // Request code 115: the picked friends are invited (apps.inviteFriends).
            WebAppMethod.SHOW_INVITE_BOX -> host.addToFavorites(app)
            // The host's people search (request code 117) hands back the user found.
            WebAppMethod.USERS_SEARCH -> host.isAppInstalled(bridge.authData?.accessToken.orEmpty())
            WebAppMethod.GET_PERSONAL_CARD -> {
                // A missing "type" array throws here, and the page gets INVALID_PARAMS.
                val types = params.getJSONArray("type").let { a -> List(a.length()) { a.getString(it) } }
                fragment.pageLoader.add(ServiceLocator.api().identity().loadContacts().observeOn(AndroidSchedulers.mainThread()).subscribe({ card ->
                    val args = IdentityFragment.ArgsBuilder(types.first(), card).withIdentityContext(IdentityContext(app.title, types, card)).getArgs()
                    // PERSONAL_CARD is the request code this screen's result comes back under.
                    BaseFragmentActivity.startForResult(fragment, VkIdentityActivity::class.java, IdentityFragment::class.java, args, PERSONAL_CARD)
                }, { bridge.sendError(method, it) }))
            }
            // The page gets {"result":true} when the browser opened and UNKNOWN_ERROR when it did
            // not.
            WebAppMethod.OPEN_EXTERNAL_LINK -> answer(method, CustomTabOpener.openInBrowser(context, Uri.parse(params.getString("url"))))
            WebAppMethod.OPEN_PACKAGE -> answer(method, AppLauncher.openApp(context, params.getString("package_name"), true))
            // take(1) answers from the first emission only and then ends the subscription.
            WebAppMethod.DOWNLOAD_FILE -> fragment.pageLoader.add(
                DownloadHelper.download(context, params.getString("url"), params.getString("filename")).take(1)
                    .subscribe({ answer(method, it.first) }, { bridge.sendError(method, it) })
            )
            WebAppMethod.OPEN_APP -> fragment.pageLoader.add(GetApp(params.getLong("app_id"), null).execute().subscribe({
                fragment.openAppForResult(it, OPEN_APP)
                // The page is answered as soon as the app is opened, not when it closes.
                answer(method, true)
            }, { bridge.sendError(method, it) }))
            // Request code 104: the pay form's result.
            WebAppMethod.OPEN_PAY_FORM -> {
                val extra = params.optJSONObject("params") ?: JSONObject()
                host.logEvent(params.optString("app_id", app.id.toString()), params.getString("action"),
                    extra.keys().asSequence().joinToString("") { "&$it=${extra.get(it)}" })
            }
            WebAppMethod.SHOW_IMAGES -> {
                val urls = params.getJSONArray("images")
                // Each URL becomes a gallery with one 0x0 size, and start_index defaults to 0.
                val images = List(urls.length()) { ImageGallery(listOf(ImageSize(urls.getString(it), 0, 0))) }
                if (host.hasPermissions(params.optInt("start_index"), images)) answer(method, true)
                else bridge.sendEventFailed(method, BridgeErrorCode.INVALID_PARAMS)
            }
            // Request code 106: the community picked is given the app (apps.setGroupFlag).
            WebAppMethod.ADD_TO_COMMUNITY -> fragment.pageLoader.add(GetGroupsList(app.id.toInt()).execute().subscribe(
                { host.notifyItemsChanged(it, ADD_TO_COMMUNITY) }, { bridge.sendError(method, it) }
            ))
            WebAppMethod.SET_VIEW_SETTINGS -> {
                // A missing or empty colour key gives null, so only the colours the page sent are
                // parsed.
                val color = { key: String -> params.optString(key).takeIf { it.isNotEmpty() }?.let(StatusBarController::parseColor) }
                // status_bar_style is required. With no session set, the !! throws and call
                // reports INVALID_PARAMS.
                fragment.presenter.session!!.apply(StatusBarConfig(color("action_bar_color"), params.getString("status_bar_style"), color("navigation_bar_color")), true)
                answer(method, true)
            }
            else -> bridge.onMethodNotHandled(method)
        }
    }

    /**
     * true sends {"result":true} and false sends UNKNOWN_ERROR.
     */
    private fun answer(method: WebAppMethod, done: Boolean) =
        if (done) bridge.sendResult(method, JSONObject().put("result", true))
        else bridge.sendEventFailed(method, BridgeErrorCode.UNKNOWN_ERROR)

    private companion object {
        // Request codes for the screens started from this class.
        const val PERSONAL_CARD = 111
        const val ADD_TO_COMMUNITY = 106
        /** Passed on to the screen's callback: the opened app's close result reaches the page. */
        const val OPEN_APP = 112
    }
}
