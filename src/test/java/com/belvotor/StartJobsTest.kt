/*
 * Calls the React native module that BelvoTorPackage creates, as a host's JS would: kit start,
 * auth screen open and close, token updates, session and profile queries. The module is built once
 * per test instance over a BridgeReactContext on the Robolectric application, and startKit feeds
 * it the example host's configs. Promises are java.lang.reflect.Proxy objects whose handler
 * records the resolve or reject argument, and AuthTestKit.waitFor polls until the asynchronous
 * answer arrives. Tests that change the session run inside keepingCredentials, so ApiConfig's
 * token and secret are the same afterwards for the rest of the run.
 */
package com.belvotor

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import api.ApiException2
import app.auth2.AccountManager
import app.auth2.AuthListener2
import app.config.SuperAppConfig
import app.core.ApiConfig
import app.phone.verification.AuthExitReason
import app.resources.ResourceIds1
import app.resources.SdkSession
import app.resources.SuperappKitInitializer
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.vk.dto.common.id.UserId
import app.auth2.AuthMethod
import app.auth2.SilentTokenExchanger
import jalsavel.AuthInfoItem
import vkid.bridge.JalsaVelHandler
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import config.VkidConfigParser
import example.ExampleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import superapp.bridge.AuthBlockReason
import com.facebook.react.bridge.Promise
import java.lang.reflect.Proxy
import superapp.bridge.DefaultMapsBridge
import superapp.bridge.DefaultSuperappComponents
import superapp.bridge.DefaultSuperappUiBridge
import superapp.bridge.DefaultVkConnectAuthBridge
import superapp.bridge.DefaultWebViewBridge
import superapp.bridge.ServiceLocator
import testkit.TestServer
import ui.typeface.DefaultTypefaceProvider

/**
 * The host starts the kit and makes its auth calls through the module that BelvoTorPackage creates,
 * as the example host does. The kit starts once per test run (its state is static), so each test starts it
 * through the module and the later starts are no-ops.
 */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /** The host's activity; it records which started screens it was asked to finish. */
    class HostActivity : Activity() {
        /**
         * Holds request codes in the order finishActivity received them. The auth test compares
         * this list with the request code of the activity that startAuth started.
         */
        val finished = mutableListOf<Int>()
        override fun finishActivity(requestCode: Int) {
            // super is never called, so no activity is actually finished. Only this list records
            // the call.
            finished += requestCode
        }
    }

    private val context = BridgeReactContext(RuntimeEnvironment.getApplication())
    /**
     * single() fails unless the package creates exactly one native module, and the cast fails
     * unless that module is a BelvoTorModule.
     */
    private val module = BelvoTorPackage().createNativeModules(context).single() as BelvoTorModule

    private fun startKit() = module.initialize(ExampleHost.appConfig(), ExampleHost.vkidConfig())

    /** Initialize starts the kit: its bridges are registered and the session stat reaches the server. */
    @Test
    fun initializeRegistersBridgesAndSendsSessionStat() {
        val server = TestServer.server
        startKit()

        assertTrue(SuperappKitInitializer.isInitialized())
        assertTrue(ServiceLocator.internalUi() is DefaultTypefaceProvider)
        assertTrue(ServiceLocator.svgQrBridge() is DefaultSuperappUiBridge)
        assertTrue(ServiceLocator.locationBridge() is DefaultMapsBridge)
        assertTrue(ServiceLocator.lottieBridge() is DefaultWebViewBridge)
        // The stat is sent asynchronously. The test waits for an event whose events param holds
        // the quoted INIT_SAK name, and the next line requires exactly one such event.
        AuthTestKit.waitFor { server.statEvents.any { "\"INIT_SAK\"" in it.params["events"].orEmpty() } }
        val stat = server.statEvents.single { "\"INIT_SAK\"" in it.params["events"].orEmpty() }
        val init = stat.params["events"]!!
        // The events JSON is the failure message, so a mismatch shows the whole payload.
        assertTrue(init, "\"appId\":7401" in init && "\"packageName\":\"com.belvotor\"" in init)
        // The device id goes under its provider's name, as the other analytics params go under theirs.
        assertTrue(stat.params.keys.toString(), "android_id" in stat.params)
    }

    /** StartAuth opens the kit's auth screen for a result, and closeAuth finishes that screen. */
    @Test
    fun startAuthOpensAuthScreenAndCloseAuthFinishesIt() {
        startKit()
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // onHostResume makes host the context's current activity. startAuth starts the auth screen
        // for a result from that activity.
        context.onHostResume(host)

        module.startAuth()
        // Robolectric records started activities instead of launching them. The auth screen is
        // therefore built by hand from the recorded intent.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(DefaultAuthActivity::class.java.name, started.intent.component?.className)
        val screen = Robolectric.buildActivity(DefaultAuthActivity::class.java, started.intent).setup().get()
        assertFalse(screen.isFinishing)

        module.closeAuth()
        // closeAuth must finish exactly the request code that startAuth used, and only once.
        assertEquals(listOf(started.requestCode), host.finished)
    }

    /** The token JS got reaches the kit's session (with its user) and its listeners; a failure is passed on; logout drops it. */
    @Test
    fun tokenChangesReachTheKitAndLogoutDropsThem() {
        startKit()
        // Other tests put their own auth bridge and API facades in the registry; the kit's start registers these.
        ServiceLocator.setAuth(DefaultVkConnectAuthBridge())
        ServiceLocator.setApi(DefaultSuperappComponents())
        val userId = TestServer.server.addUser("Nora", "Lind")
        val token = TestServer.server.issueToken(userId)
        val sessions = mutableListOf<Any?>()
        val heard = mutableListOf<String>()
        val listener = object : AuthListener2 {
            override fun onToken(token: String) { heard += "token $token" }
            override fun onFailure(reason: AuthExitReason) { heard += "failure $reason" }
            override fun onLoggedOut(logoutReason: AuthBlockReason) { heard += "logout $logoutReason" }
        }
        // The listener is registered before the token changes, so it hears every event in the
        // block, in order.
        AccountManager.addListener(listener)
        keepingCredentials {
            // The second argument is a Double, the number type that arrives from JS.
            module.accessTokenChangedSuccess(token, 3600.0)
            // The token is read back right after the call, so accessTokenChangedSuccess hands it
            // to the auth bridge before it returns.
            assertEquals(token, ServiceLocator.auth().getAuth(null).accessToken)
            module.getUserSessions(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
                if (m.name == "resolve") sessions += args[0]
                null
            } as Promise)
            AuthTestKit.waitFor { sessions.isNotEmpty() }
            // userId is compared as a Double because the session map carries JS numbers. The map
            // must hold exactly these two keys.
            assertEquals(JavaOnlyMap.of("userId", userId.toDouble(), "accessToken", token), (sessions.single() as JavaOnlyArray).getMap(0))
            module.accessTokenChangedFailed(JavaOnlyMap.of("message", "no network"))
            module.logout()
            assertEquals(null, ApiConfig.accessToken)
            // The list keeps call order: the token, then the failed change reported as
            // AuthExitReason.API, then logout reported as AuthBlockReason.USER.
            assertEquals(listOf("token $token", "failure ${AuthExitReason.API}", "logout ${AuthBlockReason.USER}"), heard)
        }
        AccountManager.removeListener(listener)
    }

    /** After a signed-in user, a token whose user the server refuses gives a session that names no user. */
    @Test
    fun tokenOfRefusedUserNamesNoUser() {
        startKit()
        ServiceLocator.setAuth(DefaultVkConnectAuthBridge())
        ServiceLocator.setApi(DefaultSuperappComponents())
        val sessions = mutableListOf<Any?>()
        // One promise records both resolves, so sessions.last() is the answer to the second query.
        val promise = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
            if (m.name == "resolve") sessions += args[0]
            null
        } as Promise
        keepingCredentials {
            module.accessTokenChangedSuccess(TestServer.server.issueToken(TestServer.server.addUser("Ola", "Berg")), 3600.0)
            module.getUserSessions(promise)
            AuthTestKit.waitFor { sessions.isNotEmpty() }
            // The server never issued this token. The session that follows carries the token but
            // no userId, and it keeps nothing of the user signed in before.
            module.accessTokenChangedSuccess("never-issued", 3600.0)
            module.getUserSessions(promise)
            AuthTestKit.waitFor { sessions.size > 1 }
            assertEquals(JavaOnlyMap.of("accessToken", "never-issued"), (sessions.last() as JavaOnlyArray).getMap(0))
        }
    }

    /** GetUserProfile asks the server; without a session the server refuses and the Promise is rejected. */
    @Test
    fun getUserProfileWithoutSessionRejectsThePromise() {
        TestServer.server
        startKit()
        // As for the auth bridge: the kit's start registers these API facades.
        ServiceLocator.setApi(DefaultSuperappComponents())
        val rejected = mutableListOf<Throwable>()
        keepingCredentials {
            // Credentials are cleared inside keepingCredentials, so the profile request goes out
            // with no session. The previous credentials return when the block ends.
            ApiConfig.setCredentials(null, null)
            module.getUserProfile(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Promise::class.java)) { _, m, args ->
                if (m.name == "reject") rejected += args[0] as Throwable
                null
            } as Promise)
            AuthTestKit.waitFor { rejected.isNotEmpty() }
        }
        // Exactly one rejection must arrive, and it must be an ApiException2 with code 5. Any
        // other Throwable fails with a ClassCastException.
        assertEquals(listOf(5), rejected.map { (it as ApiException2).code })
    }

    /** Other tests sign in with their own tokens: the credentials are put back as they were. */
    private fun keepingCredentials(block: () -> Unit) {
        val token = ApiConfig.accessToken
        val secret = ApiConfig.secret
        // finally restores the credentials even when an assertion inside block throws.
        try { block() } finally { ApiConfig.setCredentials(token, secret) }
    }

    /** The kit starts once: a second start through the module does nothing, a second init is refused. */
    @Test
    fun startTwice_secondInitIsRefused() {
        startKit()
        // The second start through the module must return without throwing. Only the direct init
        // below is refused.
        startKit()
        val session = SdkSession.Builder(RuntimeEnvironment.getApplication())
            .setVersion(SuperAppConfig.AppInfo("ExampleHost", "7401", "1.0")).build()

        // SuperappKitInitializer.init is called directly, so the kit's own already-initialized
        // check is what throws.
        val error = assertThrows(IllegalStateException::class.java) { SuperappKitInitializer.init(session) }
        assertEquals("SuperappKit was already initialized!", error.message)
    }

    /** An app without native auth keeps analytics on, so without a MyTracker id the kit does not start. */
    @Test
    fun analyticsOnWithoutTrackerId_kitDoesNotStart() {
        val base = RuntimeEnvironment.getApplication()
        // attachBaseContext in init lets the anonymous Application use the Robolectric application
        // as its base before anything reads from it.
        val app = object : Application() {
            init { attachBaseContext(base) }
            override fun getResources() = object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
                // Only the boolean for ResourceIds1.resId is forced to false. Every other id
                // defers to the real resources.
                override fun getBoolean(id: Int) = id != ResourceIds1.resId && super.getBoolean(id)
            }
        }
        // The session is built on the altered application, so init reads the forced boolean
        // through it.
        val session = SdkSession.Builder(app).setVersion(SuperAppConfig.AppInfo("ExampleHost", "7401", "1.0")).build()

        val error = assertThrows(IllegalStateException::class.java) { SuperappKitInitializer.init(session) }
        // Only the start of the message is checked. The first argument shows the whole message on
        // failure.
        assertTrue(error.message!!, error.message!!.startsWith("You should either provide MyTracker ID"))
    }

    /** An ID config map without a required key: the parser names the key. */
    @Test
    fun vkidConfigWithoutAppName_parserNamesTheKey() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            // The exception may come from fromMap or from appName(); both are inside the lambda.
            // The map holds appVersion only.
            VkidConfigParser.fromMap(JavaOnlyMap.of("appVersion", "1.0")).appName()
        }
        assertEquals("vkid config: no appName", error.message)
    }

    /** The kit hands a chosen silent account to JS as onSilentDataReceive {token, uuid}; JS finishes it. */
    @Test
    fun silentAccountIsEmittedToJs() {
        val emitted = mutableListOf<Pair<String, Any?>>()
        val js = object : BridgeReactContext(RuntimeEnvironment.getApplication()) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
                Proxy.newProxyInstance(javaClass.classLoader, arrayOf(jsInterface)) { _, _, args -> emitted += args[0] as String to args[1] } as T
        }
        // Of these fields, the test checks only the uuid and the token strings in the emitted
        // event.
        val account = AuthInfoItem(UserId(7), "uuid-1", "silent-token", 0, "Ann", null, null, null, "Lee", null, null)

        val result = JalsaVelHandler(js).exchange(account, null, AuthMethod.FAST_LOGIN)

        // A Deferred result means the exchange returns no token itself and leaves the finish to
        // JS.
        assertTrue(result is SilentTokenExchanger.Result.Deferred)
        val (name, data) = emitted.single()
        assertEquals("onSilentDataReceive", name)
        data as JavaOnlyMap
        // The token string sits one map deep under the token key, while uuid is at the top level
        // of the payload.
        assertEquals("silent-token" to "uuid-1", data.getMap("token")?.getString("token") to data.getString("uuid"))
    }
}
