package app.superapp.browser

import android.os.Looper
import android.webkit.WebView
import app.model.WebApiApplication
import com.vk.superapp.browser.ui.VkBrowserActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A mini-app page in the kit's browser: VkBrowserActivity shows [app]; [call] calls the page's
 * bridge by method name as the page's script would; [event] reads the reply the page was sent.
 */
class BrowserPage(val app: WebApiApplication) {

    val controller: ActivityController<VkBrowserActivity> = Robolectric.buildActivity(
        VkBrowserActivity::class.java,
        VkBrowserActivity.createAppIntent(RuntimeEnvironment.getApplication(), app)
    ).setup()

    val fragment = controller.get().supportFragmentManager.fragments.single() as CatalogBanner

    val webView: WebView = fragment.webView!!

    /** window.AndroidBridge.<method>(json), then the main thread runs what it posted. */
    fun call(method: String, json: String = "{}") {
        val bridge = shadowOf(webView).getJavascriptInterface(MiniAppBridge.INTERFACE_NAME)
        bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, json)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last event sent to the page: {type, data}. */
    fun event(): JSONObject {
        val script = shadowOf(webView).lastEvaluatedJavascript
        return JSONObject(script.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    fun close() {
        controller.pause().stop().destroy()
        idle()
    }

    companion object {
        /** A mini-app as the server describes it. */
        fun app(id: Long, title: String = "App"): WebApiApplication =
            WebApiApplication.parse(JSONObject().put("id", id).put("title", title).put("type", "mini_app"))
    }
}
