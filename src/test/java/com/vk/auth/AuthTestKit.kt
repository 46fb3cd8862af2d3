/*
 * Gives the auth tests one shared setup and a way to wait for answers that arrive on other
 * threads. start reads the shared test server, resets the RxAndroid scheduler hooks, initializes
 * the account manager and installs a proxy service locator. waitFor polls a condition while idling
 * the Robolectric main looper. await subscribes to an Observable and waits through waitFor until
 * the first value or an error arrives. lastError reads the newest alert dialog message, or else
 * the newest toast text. Tests call start before they issue any request.
 */
package com.vk.auth

import api.AuthApiImpl
import api.DefaultApiClient
import api.DefaultServiceApi
import app.auth2.AccountManager
import app.auth2.PayCheckoutHandler
import org.robolectric.RuntimeEnvironment
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappComponents
import testkit.TestServer
import java.lang.reflect.Proxy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** What the auth tests share: the server, the kit's auth requests, a wait that runs the main looper. */
object AuthTestKit {

    /**
     * A getter, so each read returns whatever TestServer.server holds at that moment rather than a
     * value captured when the object was built.
     */
    val server get() = TestServer.server

    /** Runs the main looper until [done] holds (the kit's requests answer on other threads), at most 10 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        // Checks about every 20 ms. Each idle runs the callbacks that background answers posted to
        // the main looper; for example, a condition that turns true on the third check returns
        // after about 60 ms.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle after the loop runs the tasks posted during the last sleep, so a condition
        // that turned true right at the deadline is still seen.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns false on timeout rather than throwing, so callers that ignore the result rely on
        // their later assertions.
        return done()
    }

    /** The first answer of a request the kit answers on the main thread. */
    fun <T : Any> await(request: Observable<T>): T {
        var result: T? = null
        var error: Throwable? = null
        // Only the first value is kept and later emissions are ignored; an error replaces any
        // earlier error.
        request.subscribe({ if (result == null) result = it }, { error = it })
        waitFor { result != null || error != null }
        // An error wins over a value: if both arrived, the error is thrown.
        error?.let { throw it }
        // If nothing arrived within the 10 s of waitFor, the !! throws a NullPointerException.
        return result!!
    }

    /** The text of the last error dialog or toast, for a failing test's message. */
    fun lastError(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
        ?: ShadowToast.getTextOfLatestToast()

    fun start() {
        server
        // Answers go to the real main looper, which waitFor runs.
        RxAndroidPlugins.reset()
        AccountManager.init(PayCheckoutHandler.Builder(RuntimeEnvironment.getApplication()).build())
        // The proxy answers only these three getters; every other SuperappComponents method
        // returns null.
        ServiceLocator.setApi(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SuperappComponents::class.java)) { _, method, _ ->
            when (method.name) {
                "getPaymentsUi" -> AuthApiImpl()
                "getAnalytics" -> DefaultServiceApi()
                "getSettings" -> DefaultApiClient()
                else -> null
            }
        } as SuperappComponents)
    }
}
