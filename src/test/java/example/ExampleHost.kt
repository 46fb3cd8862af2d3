/*
 * Runs a scripted session of a React Native host against the test server as one Robolectric test
 * that prints each step and asserts nothing. The call helper prints a step's name, runs the step,
 * prints any failure and idles the main looper, so one failing step does not stop the rest.
 * promise builds Promise proxies that record every resolve or reject in answers, and waitFor polls
 * until enough answers or server events have arrived. appConfig and vkidConfig are also used by
 * other tests to start the kit.
 */
package example

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import app.auth2.AccountManager
import app.resources.SuperappKitInitializer
import app.superapp.browser.BrowserPage
import com.belvotor.BelvoTorModule
import com.belvotor.BelvoTorPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.vk.auth.DefaultAuthActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testkit.TestServer
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The example host (README "Start the example host"): it plays the React Native side of an app that lists
 * BelvoTorPackage. It gets the module "SuperappKit" from the package, starts the kit with its two config maps
 * (the kit's API and OAuth hosts point at the API server replacement), then calls startAuth, getUserSessions,
 * getUserProfile, hands on a token that JS got for the user, asks again, opens a mini-app whose page calls one bridge
 * method, logs out, and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        // The API server replacement: the kit's API and OAuth hosts point at it.
        val server = TestServer.server
        val context = BridgeReactContext(RuntimeEnvironment.getApplication())
        // single with a predicate requires exactly one module named "SuperappKit".
        val module = BelvoTorPackage().createNativeModules(context).single { it.name == "SuperappKit" } as BelvoTorModule
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Makes activity the context's current activity; the screen that startAuth starts is then
        // read from this activity's shadow.
        context.onHostResume(activity)

        call("initialize") { module.initialize(appConfig(), vkidConfig()) }
        // Reads the icon from the config that initialize built; if it is not a BitmapDrawable, the
        // cast gives null and null sizes are printed.
        val icon = AccountManager.getConfig().clientUiInfo?.icon48 as? BitmapDrawable
        println("  kit started: ${SuperappKitInitializer.isInitialized()}, icon ${icon?.bitmap?.width}x${icon?.bitmap?.height}")
        call("startAuth") { module.startAuth() }
        // Android opens the screen the kit asked for: the app comes to the foreground, a session starts.
        val started = shadowOf(activity).nextStartedActivityForResult
        println("  opened: ${started.intent.component?.className}")
        val screen = Robolectric.buildActivity(DefaultAuthActivity::class.java, started.intent).setup()
        call("getUserSessions") { module.getUserSessions(promise("getUserSessions")) }
        call("getUserProfile") { module.getUserProfile(promise("getUserProfile")) }
        // Each of the two promises adds one answer; the wait ends at two answers or after 5 s.
        waitFor { answers.size >= 2 }
        // JS signs the user in at its backend (the server replacement issues the token) and hands the token on.
        call("accessTokenChangedSuccess") { module.accessTokenChangedSuccess(server.issueToken(server.addUser("Anna", "Lee")), 3600.0) }
        call("getUserSessions") { module.getUserSessions(promise("getUserSessions")) }
        call("getUserProfile") { module.getUserProfile(promise("getUserProfile")) }
        // answers keeps both rounds, so four answers means the second round has come back.
        waitFor { answers.size >= 4 }
        answers.forEach { println(it) }
        // The kit's browser opens a mini-app, and its page calls one bridge method.
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))
        call("mini-app VKWebAppGetUserInfo") { page.call("VKWebAppGetUserInfo", """{"request_id":"1"}""") }
        // The page has received a reply once JavaScript has been evaluated in its WebView.
        waitFor { shadowOf(page.webView).lastEvaluatedJavascript != null }
        println("  page got ${page.event()}")
        page.close()
        call("logout") { module.logout() }
        // The user leaves the app: the session ends.
        screen.pause().stop()
        // Moves the looper clock on by one second, so tasks delayed after the screen stops are run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor { server.statEvents.size >= 3 }
        // The regex takes the first "step" value out of each event's "events" parameter; a missing
        // parameter or step prints as null.
        server.statEvents.forEach { println("  server got ${it.name} ${Regex("\"step\":\"(\\w+)").find(it.params["events"].orEmpty())?.groupValues?.get(1)}") }
    }

    /**
     * Unlike AuthTestKit.waitFor, this sleeps before each idle, gives up after 5 s and returns
     * nothing.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun call(name: String, block: () -> Unit) {
        println(name)
        // runCatching catches the step's exception, so later steps still run and the failure only
        // shows in the printout.
        runCatching(block).onFailure { println("  $name failed: $it") }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A concurrent queue, so promise answers can be appended from any thread while waitFor reads
     * its size on the test thread.
     */
    private val answers = ConcurrentLinkedQueue<String>()

    /** What JS gets back from a Promise, kept as "<call> -> resolve/reject <value>". */
    private fun promise(call: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
        answers += "  $call -> ${m.name} ${args?.toList()}"
    } as Promise

    companion object {
        /** The host's app config for `initialize`. */
        fun appConfig() = JavaOnlyMap.of("appInfo", JavaOnlyMap.of("appId", 7401.0, "appName", "ExampleHost"))

        /** The host's ID config for `initialize`: the icon is a drawable name of the app. */
        fun vkidConfig() = JavaOnlyMap.of(
            "appName", "Example host", "appVersion", "1.0",
            "icon", JavaOnlyMap.of("uri", "sak_logo"),
            "terms", JavaOnlyMap.of("termsOfService", "https://example.localhost/terms", "privacyPolicy", "https://example.localhost/privacy")
        )
    }
}
