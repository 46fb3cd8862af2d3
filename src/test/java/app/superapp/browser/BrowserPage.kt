/*
 * Test helper that opens a mini-app in the browser activity and talks to it as the page's script
 * would. The constructor builds and sets up the activity, then takes its single fragment and that
 * fragment's WebView. call invokes a JavaScript interface method by reflection and then idles the
 * main looper, and event parses the last script the WebView evaluated to read the reply. signIn in
 * the companion must run before a page is built, since it installs the server token, the API
 * components and the auth bridge; signOut undoes them, and close tears the activity down.
 */
package app.superapp.browser

import android.os.Looper
import android.webkit.WebView
import app.access.proxy
import app.core.ApiConfig
import app.model.WebApiApplication
import app.webapp.AuthData
import com.vk.superapp.browser.ui.VkBrowserActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import superapp.bridge.DefaultSuperappComponents
import superapp.bridge.ServiceLocator
import superapp.bridge.VkConnectAuthBridge
import testkit.TestServer

/**
 * A mini-app page in the kit's browser: VkBrowserActivity shows [app]; [call] calls the page's
 * bridge by method name as the page's script would; [event] reads the last reply the page was sent.
 */
class BrowserPage(val app: WebApiApplication) {

    /**
     * Setup drives the activity through to resumed, so the fragment and WebView exist once the
     * constructor returns.
     */
    val controller: ActivityController<VkBrowserActivity> = Robolectric.buildActivity(
        VkBrowserActivity::class.java,
        VkBrowserActivity.createAppIntent(RuntimeEnvironment.getApplication(), app)
    ).setup()

    /**
     * single() throws if the activity holds no fragment or more than one.
     */
    val fragment = controller.get().supportFragmentManager.fragments.single() as CatalogBanner

    /**
     * Throws a NullPointerException if the fragment has no WebView by now.
     */
    val webView: WebView = fragment.webView!!

    /** window.AndroidBridge.<method>(json), then the main thread runs what it posted. */
    fun call(method: String, json: String = "{}") {
        val bridge = shadowOf(webView).getJavascriptInterface(MiniAppBridge.INTERFACE_NAME)
        // Looks up a public method of that name taking one String; an unknown method name throws
        // NoSuchMethodException.
        bridge.javaClass.getMethod(method, String::class.java).invoke(bridge, json)
        // Idling runs what the bridge posted, so the reply is in place when call returns.
        idle()
    }

    /**
     * Runs everything now due on the main looper without advancing its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The last event sent to the page: {type, data}. */
    fun event(): JSONObject {
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The reply is sent as a script that wraps the event JSON as the detail of a dispatched
        // event. Cutting after the detail prefix and before the final closing tail leaves just
        // that JSON.
        return JSONObject(script.substringAfter("{detail: ").substringBeforeLast("}));"))
    }

    fun type(): String = event().getString("type")

    fun data(): JSONObject = event().getJSONObject("data")

    fun close() {
        // Runs the remaining lifecycle steps in order, so the activity is destroyed before the
        // next page or test.
        controller.pause().stop().destroy()
        idle()
    }

    companion object {
        /**
         * A getter, so each use reads TestServer.server afresh.
         */
        private val server get() = TestServer.server

        /** A mini-app as the server describes it. */
        fun app(id: Long, title: String = "App"): WebApiApplication =
            WebApiApplication.parse(JSONObject().put("id", id).put("title", title).put("type", "mini_app"))

        /** A mini-app added to the test server. */
        fun serverApp(title: String): WebApiApplication = app(server.addApp(title), title)

        /**
         * A new user of the test server is signed in to the kit, whose own API facades talk to the
         * server; Rx answers come on the calling thread. Returns the user's id.
         */
        fun signIn(firstName: String = "Anna", lastName: String = "Lee", phone: String? = null): Long {
            TestServer.mainThreadNow()
            // IO work runs on the calling thread, so network answers are complete by the time a
            // call returns.
            RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
            val userId = server.addUser(firstName, lastName, phone = phone, email = "${firstName.lowercase()}@mail.example")
            val token = server.issueToken(userId)
            ApiConfig.setCredentials(token, null)
            ServiceLocator.setApi(DefaultSuperappComponents())
            // The auth proxy answers getAuth with this token and user, hasAuthToken with true, and
            // null for every other method.
            ServiceLocator.setAuth(proxy<VkConnectAuthBridge> { m, _ -> if (m.name == "getAuth") AuthData(token, userId, null) else if (m.name == "hasAuthToken") true else null })
            return userId
        }

        fun signOut() {
            ApiConfig.setCredentials(null, null)
            // Resets every RxJava hook, including the IO scheduler handler that signIn set.
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
    }
}
