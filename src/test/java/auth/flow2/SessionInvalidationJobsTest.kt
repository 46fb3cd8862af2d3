/*
 * Checks that SessionInvalidationHandler, set as the request runner's session listener, logs the
 * user out when an API answer reports a banned or deactivated account. Each test signs a server
 * user in by issuing a token, changes that account on the server, sends a request and expects it
 * to fail. The listener records the logout reasons AccountManager reports, and the started
 * activities show whether the ban page opened. setUp and tearDown install and restore the session
 * listener and wait for requests still running, so one test's account state cannot end another's
 * session.
 */
package auth.flow2

import api.ApiException2
import app.auth2.AccountManager
import app.auth2.AuthListener2
import app.core.ApiConfig
import app.core.AppContext
import app.info.AppInfo
import auth.ui.AuthWebViewFragment
import com.vk.auth.AuthTestKit
import com.vk.superapp.browser.ui.VkBrowserActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import nu.BanInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import superapp.bridge.AuthBlockReason
import superapp.bridge.DefaultVkConnectAuthBridge
import superapp.bridge.ServiceLocator
import superapp.bridge.superappApi

/** An API answer for a blocked or deactivated account ends the session (SessionInvalidationHandler on the request runner). */
@RunWith(RobolectricTestRunner::class)
class SessionInvalidationJobsTest {

    private val server = AuthTestKit.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Logout reasons in the order AccountManager reported them; an empty list means no logout
     * happened.
     */
    private val reasons = mutableListOf<AuthBlockReason>()
    private val listener = object : AuthListener2 {
        override fun onLoggedOut(logoutReason: AuthBlockReason) {
            reasons += logoutReason
        }
    }
    /**
     * The listener in place before the test, put back in tearDown.
     */
    private var previous: app.core.SessionListener? = null

    /**
     * The kit's requests still in flight (its statistics among them) answer for the user signed in when they were sent:
     * a banned or deactivated one of another test would end this test's session. They land before and after each test.
     */
    private fun landRequestsInFlight() = AuthTestKit.waitFor {
        // Done when no thread's stack is inside AppContext.executeMethod, meaning no request is
        // being executed.
        Thread.getAllStackTraces().values.none { s -> s.any { it.className == AppContext::class.java.name && it.methodName == "executeMethod" } }
    }

    @Before
    fun setUp() {
        landRequestsInFlight()
        AuthTestKit.start()
        ServiceLocator.setAuth(DefaultVkConnectAuthBridge())
        AccountManager.addListener(listener)
        // As SdkSession registers it on the request runner, with the ban page on.
        previous = AppInfo.apiManager.getSessionListener()
        // showBanBrowser is on, so a ban also opens the ban page that the first test checks.
        AppInfo.apiManager.setSessionListener(SessionInvalidationHandler(app, showBanBrowser = true))
    }

    @After
    fun tearDown() {
        landRequestsInFlight()
        AppInfo.apiManager.setSessionListener(previous)
        AccountManager.removeListener(listener)
        // Clears the token so the next test starts signed out.
        ApiConfig.setCredentials(null, null)
        RxAndroidPlugins.reset()
    }

    /**
     * Signs in as the user by storing a token the test server issued for them.
     */
    private fun signedIn(userId: Long) = ApiConfig.setCredentials(server.issueToken(userId), null)

    /**
     * Expects the request to fail with ApiException2. If it succeeds, the cast of null fails the
     * test.
     */
    private fun failure(request: io.reactivex.rxjava3.core.Observable<*>): ApiException2 =
        runCatching { AuthTestKit.await(request) }.exceptionOrNull() as ApiException2

    @Test
    fun blockedAccountIsLoggedOutAndShownTheBanPage() {
        val userId = server.addUser("Roman", "Belov")
        signedIn(userId)
        server.banUser(userId, "Spam")

        // The banned account's request fails with code 5.
        assertEquals(5, failure(superappApi.account.sendGetProfileShortInfo().toObservable()).code)

        // Exactly one logout is reported, with USER_BANNED, and the token is cleared.
        assertEquals(listOf(AuthBlockReason.USER_BANNED), reasons)
        assertNull(ApiConfig.accessToken)
        val page = shadowOf(app).nextStartedActivity
        assertEquals(VkBrowserActivity::class.java.name, page.component?.className)
        // The ban page is the browser activity running AuthWebViewFragment, with the ban message
        // in its arguments.
        assertEquals(AuthWebViewFragment::class.java, page.getSerializableExtra("fragmentClass"))
        assertEquals("Spam", page.getBundleExtra("args")!!.getParcelable<BanInfo>("ban_info")!!.message)
    }

    /** A deactivated account is logged out without a ban page; an answer to auth.logout itself ends nothing. */
    @Test
    fun deactivatedAccountIsLoggedOutUnlessItWasLoggingOut() {
        val userId = server.addUser("Vera", "Orlova")
        signedIn(userId)
        server.deactivateUser(userId)

        // auth.logout fails for the deactivated account, yet no logout is reported for it.
        failure(superappApi.auth.logout())
        assertEquals(emptyList<AuthBlockReason>(), reasons)

        failure(superappApi.account.sendGetProfileShortInfo().toObservable())
        assertEquals(listOf(AuthBlockReason.USER_DEACTIVATED), reasons)
        assertNull(ApiConfig.accessToken)
        // A deactivated account is shown no ban page.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
