/*
 * Runs external sign-in flows end to end under Robolectric. An OAuthService launcher starts
 * DefaultAuthActivity, which starts a provider or round-trip activity for result, and the test
 * hands that activity the provider's answer by hand. Every completed sign-in reaches AuthLib's
 * callbacks, and the listener collects it in results, so tests assert on the user ids there. setUp
 * starts AuthTestKit and registers the listener before any flow begins; tearDown removes it,
 * clears the credentials and resets RxAndroidPlugins, so no state reaches the next test. The
 * shared server issues tokens and service codes tied to one user, which decides who each flow
 * should sign in.
 */
package oauth

import android.app.Activity
import android.content.Intent
import org.json.JSONObject
import android.net.Uri
import api.ApiResponse
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.core.ApiConfig
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.oauth.esia.VkEsiaOauthManager
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import ru.mail.auth.sdk.MailRuAuthSdk
import authlib.AuthLibBridge
import com.vk.oauth.ok.VkOkAuthActivity
import com.vk.oauth.mail.MailJalsaVelInfoProvider
import com.vk.auth.ui.silent.VkSilentLoginView
import com.vk.dto.common.id.UserId
import app.auth2.AccountManager
import app.auth2.PayCheckoutHandler
import app.auth.AuthType
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Sign-in through an outside provider or the external ID app: the kit's launcher opens the auth activity, which runs the flow. */
@RunWith(RobolectricTestRunner::class)
class OAuthJobsTest {

    /**
     * The kit's server is shared across tests, so each test adds its own users rather than relying
     * on earlier ones.
     */
    private val server = AuthTestKit.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every result reported to the listener, in order; tests compare the mapped ids to a
     * one-element list, so a second report for the same attempt would also fail them.
     */
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }

    @Before
    fun setUp() {
        AuthTestKit.start()
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        ApiConfig.setCredentials(null, null)
        RxAndroidPlugins.reset()
    }

    /** The auth activity the launcher started, set up as the system would. */
    private fun startedAuthActivity(): ActivityController<DefaultAuthActivity> {
        // Takes the next activity the application was asked to start, which consumes that intent,
        // so each launch needs its own call; it must be DefaultAuthActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(DefaultAuthActivity::class.java.name, intent.component?.className)
        // setup() takes the activity through create, start, post-create and resume, which is where
        // it begins its flow.
        return Robolectric.buildActivity(DefaultAuthActivity::class.java, intent).setup()
    }

    /** Waits for the activity to start the provider's sign-in (request [code]). */
    private fun signInStarted(activity: DefaultAuthActivity, code: Int): ShadowActivity.IntentForResult {
        val started = mutableListOf<ShadowActivity.IntentForResult>()
        // Each poll pops at most one started-for-result intent, so every popped one is kept; the
        // wait ends once one carries the wanted request code.
        AuthTestKit.waitFor { shadowOf(activity).nextStartedActivityForResult?.let { started += it }; started.any { it.requestCode == code } }
        // If none matched, the assertion message lists every intent seen plus the kit's last
        // error, to show what was started instead.
        return started.firstOrNull { it.requestCode == code } ?: throw AssertionError(started.map { it.intent }.toString() + AuthTestKit.lastError())
    }

    /** Runs the ESIA page: waits for it to be opened, then returns [code] from it. */
    private fun answerEsia(activity: DefaultAuthActivity, code: String): Intent {
        val page = signInStarted(activity, VkEsiaOauthManager.REQUEST_CODE)
        // Returns RESULT_OK with the code in a "code" extra, as the provider page does when it
        // closes.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
        // The page's intent goes back to the caller so the URL it was opened with can be checked.
        return page.intent
    }

    /** ESIA sign-in: the signed ESIA page is opened; the code it returns signs in the user it belongs to. */
    @Test
    fun esiaCodeSignsInItsUser() {
        val userId = server.addUser("Petr", "Volkov")
        assertTrue(il.IdentityState.oAuthLauncher().authenticate(OAuthService.ESIA, app, null))
        val controller = startedAuthActivity()

        // The server issues the code for this user and the "esia" key, so the only user it can
        // resolve to is the one just added.
        val page = answerEsia(controller.get(), server.issueServiceCode(userId, "esia"))
        AuthTestKit.waitFor { results.isNotEmpty() }

        // The opened URL must carry a non-empty client_secret query parameter; the whole URL is
        // the failure message.
        assertTrue(page.data.toString(), page.data!!.getQueryParameter("client_secret")!!.isNotEmpty())
        // Exactly one result, for the added user; the kit's last error serves as the message if
        // the list differs.
        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
    }

    /** Activation links the provider on the signed-in account instead of signing in; a code the service did not issue for the user is refused. */
    @Test
    fun activationLinksTheServiceOnTheAccount() {
        val userId = server.addUser("Vera", "Sokol")
        // Signed in first, because activation links the provider to the account of the current
        // session.
        ApiConfig.setCredentials(server.issueToken(userId), null)
        il.IdentityState.oAuthLauncher().startActivation(OAuthService.ESIA, app)
        val refused = startedAuthActivity()
        // The first attempt answers with a code issued for a different user, which must be
        // refused.
        answerEsia(refused.get(), server.issueServiceCode(server.addUser("Other", "User"), "esia"))
        AuthTestKit.waitFor { refused.get().isFinishing }
        // The refusal surfaces as the generic error string, and no service is linked to the
        // signed-in user.
        assertEquals(app.getString(res.R.string.vk_an_error_occurred), AuthTestKit.lastError())
        assertEquals(emptySet<String>(), server.linkedServices(userId))

        // The second attempt, with the user's own code, links "esia" and finishes with RESULT_OK.
        il.IdentityState.oAuthLauncher().startActivation(OAuthService.ESIA, app)
        val controller = startedAuthActivity()
        answerEsia(controller.get(), server.issueServiceCode(userId, "esia"))
        AuthTestKit.waitFor { controller.get().isFinishing }

        assertEquals(setOf("esia"), server.linkedServices(userId))
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        // results stays empty, because linking reports no sign-in to AuthLib's callbacks.
        assertTrue(results.isEmpty())
    }

    /** Mail.ru's and OK's sign-ins hand their code on as their grant, which signs in the code's user; a cancel shows the error and ends the screen. */
    @Test
    fun mailRuAndOkCodesSignInTheirUsers() {
        // The resolver is global, so the previous one is saved here and put back in finally, even
        // when an assertion fails.
        val hostKey = AuthLibBridge.appIdResolver
        AuthLibBridge.appIdResolver = AuthLibBridge.AppIdResolver { "ok-app-key" }
        try {
            // Each provider is paired with the request code its sign-in activity is started with,
            // and both go through the same sequence: a cancel, then a successful sign-in.
            for ((service, request) in listOf(OAuthService.MAILRU to MailRuAuthSdk.REQUEST_CODE, OAuthService.OK to VkOkAuthActivity.REQUEST_CODE)) {
                // Each provider gets a separate user, named after it, so the second pass cannot
                // succeed on the first pass's result.
                val userId = server.addUser("Gleb", service.name)
                il.IdentityState.oAuthLauncher().authenticate(service, app, null)
                val cancelled = startedAuthActivity().get()
                // A cancel with no data must end the auth activity on its own.
                shadowOf(cancelled).receiveResult(signInStarted(cancelled, request).intent, Activity.RESULT_CANCELED, null)
                assertTrue(service.name, cancelled.isFinishing)
                // Cleared before the real attempt, so only that attempt's result is counted.
                results.clear()
                il.IdentityState.oAuthLauncher().authenticate(service, app, null)
                val activity = startedAuthActivity().get()
                val login = signInStarted(activity, request)
                // serviceKey is the provider key the server issues the code for; the code returns
                // in the same "code" extra used for ESIA.
                shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, Intent().putExtra("code", server.issueServiceCode(userId, service.serviceKey!!)))
                AuthTestKit.waitFor { results.isNotEmpty() }

                assertEquals(service.name + AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
            }
        } finally {
            AuthLibBridge.appIdResolver = hostKey
        }
    }

    /** A provider's sign-in cancelled over the auth screen leaves that screen's flow in place for its next step. */
    @Test
    fun cancelledProviderSignInKeepsTheAuthScreensFlow() {
        // An auth screen is already running, and its AuthLib.flow must outlive the provider
        // sign-in launched over it.
        val screen = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        val flow = AuthLib.flow
        il.IdentityState.oAuthLauncher().authenticate(OAuthService.MAILRU, app, null)
        // The screen is paused and stopped, as when another activity covers it, while the
        // provider's auth activity runs on top.
        screen.pause().stop()
        val provider = startedAuthActivity()
        shadowOf(provider.get()).receiveResult(signInStarted(provider.get(), MailRuAuthSdk.REQUEST_CODE).intent, Activity.RESULT_CANCELED, null)
        // The provider's activity is destroyed completely before the screen comes back, so any
        // flow it dropped would already be gone.
        provider.pause().stop().destroy()
        screen.restart().resume()

        // Checks for the same instance, not merely an equal one.
        assertSame(flow, AuthLib.flow)
    }

    /** The ID app's sign-in opened as the auth router opens it; returns the auth activity and the started round-trip activity. */
    private fun openIdApp(): Pair<ActivityController<DefaultAuthActivity>, ActivityController<Activity>> {
        // The start bundle marks the request as coming from this package; the same name later
        // becomes the scheme of the URI the ID app is opened with.
        val args = OAuthService.createStartArgBundle(oauth2.AuthSource.PackageSource("com.example.idapp"))
        assertTrue(il.IdentityState.oAuthLauncher().authenticate(OAuthService.VK, app, args))
        val auth = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val roundTrip = shadowOf(auth.get()).nextStartedActivityForResult
        // The round trip is expected under request code 2324; its class is read from the intent,
        // so the test builds whichever activity the auth activity chose.
        assertEquals(2324, roundTrip.requestCode)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(roundTrip.intent.component!!.className) as Class<Activity>
        return auth to Robolectric.buildActivity(type, roundTrip.intent).setup()
    }

    /** The ID app redirects back with [payload]; the round trip's result goes to the auth activity. */
    private fun redirect(auth: DefaultAuthActivity, roundTrip: ActivityController<Activity>, idAppUri: Uri, payload: JSONObject): Intent {
        // Appends the JSON payload as a "payload" query parameter to the redirect_uri the ID app
        // was opened with, as the ID app does when it redirects back.
        val back = Uri.parse(idAppUri.getQueryParameter("redirect_uri")).buildUpon().appendQueryParameter("payload", payload.toString()).build()
        // Delivered through newIntent because the round-trip activity is already running.
        roundTrip.newIntent(Intent(Intent.ACTION_VIEW, back))
        val shadow = shadowOf(roundTrip.get())
        // The round trip must finish on the redirect; its result code and intent are then handed
        // to the auth activity by hand.
        assertTrue(roundTrip.get().isFinishing)
        shadowOf(auth).receiveResult(roundTrip.get().intent, shadow.resultCode, shadow.resultIntent)
        return shadow.resultIntent
    }

    /** Backing out of the ID app ends the screens; the ID app is opened with the attempt's uuid; the token it returns for that uuid signs its user in. */
    @Test
    fun idAppTokenForTheAttemptSignsInItsUser() {
        val (left, leftTrip) = openIdApp()
        // Going to the background and back with no redirect, as when the user backs out of the ID
        // app, must finish the round trip.
        leftTrip.pause().stop().restart().start().resume()
        assertTrue(leftTrip.get().isFinishing)
        // Its result, passed on without data, must finish the auth activity as well.
        shadowOf(left.get()).receiveResult(leftTrip.get().intent, shadowOf(leftTrip.get()).resultCode, null)
        assertTrue(left.get().isFinishing)

        val userId = server.addUser("Lev", "Grom")
        val (auth, roundTrip) = openIdApp()
        // The URI the round trip opened: its scheme is the package from the start bundle, and it
        // carries the attempt's uuid.
        val idApp = shadowOf(roundTrip.get()).nextStartedActivity.data!!
        assertEquals("com.example.idapp", idApp.scheme)
        val uuid = idApp.getQueryParameter("uuid")!!

        // The server ties the silent token both to the user and to this attempt's uuid.
        val token = server.issueSilentToken(userId, uuid)
        // A ttl and a user block go along with the token, as in a full answer from the ID app.
        redirect(auth.get(), roundTrip, idApp, JSONObject().put("uuid", uuid).put("token", token).put("ttl", 600)
            .put("user", JSONObject().put("id", userId).put("first_name", "Lev").put("last_name", "Grom")))
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).resultCode)
    }

    /** The ID app's token of a blocked account opens the ban page. */
    @Test
    fun idAppTokenOfABlockedAccountOpensTheBanPage() {
        val userId = server.addUser("Rem", "Vold")
        // The user is banned before the flow starts, so the server treats the token's account as
        // blocked.
        server.banUser(userId, "Spam")
        val (auth, roundTrip) = openIdApp()
        val idApp = shadowOf(roundTrip.get()).nextStartedActivity.data!!
        val uuid = idApp.getQueryParameter("uuid")!!
        redirect(auth.get(), roundTrip, idApp, JSONObject().put("uuid", uuid).put("token", server.issueSilentToken(userId, uuid)).put("ttl", 600)
            .put("user", JSONObject().put("id", userId).put("first_name", "Rem").put("last_name", "Vold")))
        // The ban page is a fragment tagged "BANNED", and it is shown with no toast.
        assertTrue(AuthTestKit.waitFor { auth.get().supportFragmentManager.findFragmentByTag("BANNED") != null })
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // Back on the page, with no screen under it, ends the auth activity
        auth.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(auth.get().isFinishing)
    }

    /** A token returned for another attempt's uuid is rejected as invalid_uuid and signs nobody in. */
    @Test
    fun tokenOfAnotherAttemptIsRejected() {
        val userId = server.addUser("Ada", "Kern")
        val (auth, roundTrip) = openIdApp()
        // The URI is read but its uuid is ignored: the payload names another attempt.
        val idApp = shadowOf(roundTrip.get()).nextStartedActivity.data!!
        // The token is valid, but only for the "other-attempt" uuid, not for the uuid this attempt
        // opened the ID app with.
        val token = server.issueSilentToken(userId, "other-attempt")

        val result = redirect(auth.get(), roundTrip, idApp, JSONObject().put("uuid", "other-attempt").put("token", token))
        // Idling the main looper lets anything posted after the redirect run before the check that
        // nobody signed in.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The round trip's result intent decodes to a Fail carrying "invalid_uuid".
        assertEquals(oauth2.ExternalAuthResult.Fail("invalid_uuid"), oauth2.ExternalAuthResult.fromIntent(result))
        assertTrue(results.isEmpty())
    }

    /** The silent-login widget of the React Native host (native auth on) offering a Mail.ru app account with [code]; [use] is given the widget. */
    private fun mailWidget(code: (Long) -> String, use: (VkSilentLoginView, Long) -> Unit) {
        // the kit starts as the host starts it (once per run; later starts are no-ops)
        (com.belvotor.BelvoTorPackage().createNativeModules(com.facebook.react.bridge.BridgeReactContext(app)).single() as com.belvotor.BelvoTorModule)
            .initialize(example.ExampleHost.appConfig(), example.ExampleHost.vkidConfig())
        AuthTestKit.start()
        // The account manager is built with the native auth type, as the host sets it when native
        // auth is on.
        AccountManager.init(PayCheckoutHandler.Builder(app).setAuthType(AuthType.NATIVE).build())
        val userId = server.addUser("Ann", "Lee")
        // Adds one device account for the user, carrying the given code and MAILRU's service key.
        MailJalsaVelInfoProvider.accounts += jalsavel.AuthInfoItem(UserId(userId), "uuid-$userId", code(userId), 0, "Ann", null, null, null, "Lee", null, OAuthService.MAILRU.serviceKey)
        // The cache is cleared so the widget reads the account just added, not a list loaded
        // earlier.
        AccountManager.jalsaVelInfoCache().clearCache()
        try {
            val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val widget = VkSilentLoginView(host).also { host.setContentView(it) }
            // The widget loads accounts asynchronously; its name field filling in shows the
            // account was found.
            AuthTestKit.waitFor { widget.findViewById<TextView>(res.R.id.user_name).text.isNotEmpty() }
            assertEquals("Ann Lee", widget.findViewById<TextView>(res.R.id.user_name).text.toString())
            use(widget, userId)
        } finally {
            MailJalsaVelInfoProvider.accounts.clear()
            AccountManager.jalsaVelInfoCache().clearCache()
        }
    }

    /**
     * An account of the Mail.ru app on the device, chosen in the silent-login widget of the React Native host (native
     * auth on), signs its user in through Mail.ru's silent flow in the auth activity, rather than going to JS.
     */
    @Test
    fun providerSilentAccountChosenInTheWidgetSignsItsUserIn() = mailWidget({ server.issueServiceCode(it, OAuthService.MAILRU.serviceKey!!) }) { widget, userId ->
        widget.findViewById<View>(res.R.id.login_button).performClick()
        // Clicking login must start the auth activity, which runs the sign-in and then finishes.
        val activity = startedAuthActivity().get()
        AuthTestKit.waitFor { activity.isFinishing }

        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        // The widget shows its success status only for the sign-in it started itself.
        assertEquals(app.getString(res.R.string.vk_silent_status_success), widget.findViewById<TextView>(res.R.id.status_text).text.toString())
    }

    /** A widget's Mail.ru sign-in that failed (a used code) is over: a later sign-in from another screen is not the widget's. */
    @Test
    fun widgetIgnoresASignInItDidNotStart() = mailWidget({ "used-code" }) { widget, _ ->
        widget.findViewById<View>(res.R.id.login_button).performClick()
        val failed = startedAuthActivity()
        AuthTestKit.waitFor { failed.get().isFinishing }
        // The failed activity is destroyed completely, so the ESIA flow below runs in a new auth
        // activity.
        failed.pause().stop().destroy()

        val other = server.addUser("Olga", "Berg")
        // Another user signs in through ESIA; AuthLib reports it, but the widget must not take it
        // as its own success.
        il.IdentityState.oAuthLauncher().authenticate(OAuthService.ESIA, app, null)
        answerEsia(startedAuthActivity().get(), server.issueServiceCode(other, "esia"))
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(other), results.map { it.userId.value })
        assertTrue(widget.findViewById<TextView>(res.R.id.status_text).text.toString() != app.getString(res.R.string.vk_silent_status_success))
    }
}
