/*
 * Robolectric tests of silent sign-in against the in-process test server. Each test registers
 * users, and usually silent tokens, on the server, then installs a fake provider service that
 * offers an account. It drives the controller, the silent-login widget or the profile button, and
 * waits with AuthTestKit.waitFor. Outcomes are collected by two recorders, the AuthListener
 * (results) and the controller callback (events and shown), and tests assert exact lists and
 * orders. setUp initialises the kit, sends main-thread work to the real main looper, clears the
 * cached silent infos and registers the listener; tearDown undoes these steps.
 */
package app.auth.silent

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import com.vk.auth.ui.consent.VkConsentView
import superapp.bridge.ErrorInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import api.ApiResponse
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.profile.ProfileButton
import com.belvotor.BelvoTorModule
import com.belvotor.BelvoTorPackage
import com.facebook.react.bridge.BridgeReactContext
import example.ExampleHost
import com.vk.auth.AuthTestKit
import com.vk.auth.ui.silent.VkSilentLoginView
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import android.os.Looper
import jalsavel.AuthInfoItem
import jalsavel.JalsaVelApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import superapp.bridge.DefaultSuperappComponents
import superapp.bridge.ServiceLocator
import testkit.TestServer

/** Silent sign-in with an account a provider app on the device offers: through the controller, the widget and the one-tap button. */
@RunWith(RobolectricTestRunner::class)
class SilentSignInJobsTest {

    private val server = TestServer.server
    /**
     * Every sign-in result the library reports, in order; tests expect one entry for a success and
     * none for a refusal or hand-off.
     */
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }
    /**
     * Callback names in call order; tests compare the whole list, so both order and count matter.
     */
    private val events = mutableListOf<String>()
    /**
     * The message of each showError call.
     */
    private val shown = mutableListOf<String>()
    private val callback = object : JalsaVelController.Callback() {
        override fun onLoadingStarted() { events += "loading" }
        override fun onLoadingFinished() { events += "loaded" }
        override fun onAuthSuccess(authResult: ApiResponse) { events += "success" }
        override fun showError(error: Throwable, errorMessage: String) { events += "error"; shown += errorMessage }
        override fun onFlowFinished() { events += "finished" }
    }

    /**
     * The module is initialised before the test kit starts. Then the silent-info cache is cleared
     * so accounts cached by an earlier test are not offered again.
     */
    @Before
    fun setUp() {
        // the kit starts as the host starts it (once per run; later starts are no-ops)
        (BelvoTorPackage().createNativeModules(BridgeReactContext(RuntimeEnvironment.getApplication())).single() as BelvoTorModule)
            .initialize(ExampleHost.appConfig(), ExampleHost.vkidConfig())
        AuthTestKit.start()
        // answers go to the real main looper even when an earlier test fixed the main scheduler to trampoline
        RxAndroidPlugins.setMainThreadSchedulerHandler { AndroidSchedulers.from(Looper.getMainLooper()) }
        // Default components and a no-op analytics sink are installed fresh for each test.
        ServiceLocator.setApi(DefaultSuperappComponents())
        ServiceLocator.setAnalytics(analytics.mytracker.NoOpAnalytics)
        AccountManager.jalsaVelInfoCache().clearCache()
        AuthLib.addCallback(listener)
    }

    /**
     * Credentials are cleared so the next test starts signed out, and the plugin reset drops the
     * main-scheduler handler set in setUp.
     */
    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        AccountManager.jalsaVelInfoCache().clearCache()
        app.core.ApiConfig.setCredentials(null, null)
        RxAndroidPlugins.reset()
    }

    /**
     * Only the user id, uuid, token and first name vary. The last name "Pavlova" and the phone are
     * fixed, and the other fields are 0 or null.
     */
    private fun account(userId: Long, uuid: String, token: String, first: String = "Anna") =
        AuthInfoItem(UserId(userId), uuid, token, 0, first, null, null, null, "Pavlova", "79990001122", null)

    /**
     * A trusted provider app on the device offers [item]. Its service is bound through the context the kit's
     * silent-account manager keeps (the first test's application), under a package of its own, so no
     * connection of an earlier test answers.
     */
    private fun installProvider(item: AuthInfoItem) {
        // The package name comes from the user id, e.g. user 42 → "com.example.provider.u42".
        // fetchInfos ignores its arguments and always offers just this item.
        app.auth.silent2.SilentAccountsJobsTest.installProvider("com.example.provider.u${item.userId.value}", object : JalsaVelApi.JalsaVelApiStub() {
            override fun fetchInfos(
                appId: Int, packageName: String, signatureHash: String, uuid: String,
                apiVersion: String?, clientId: Int, clientSecret: String
            ): List<AuthInfoItem> = listOf(item)

            // Token extension does nothing in this fake.
            override fun extendTokens(request: Bundle) = Unit
        })
    }

    /**
     * A plain activity taken through create, start and resume, so views set on it are laid out and
     * shown.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun chosenSilentAccountSignsIn() {
        val userId = server.addUser("Anna", "Pavlova")
        val uuid = "uuid-$userId"
        val token = server.issueSilentToken(userId, uuid)

        // The account is handed to the controller directly, so no provider app is needed here.
        JalsaVelController(activity(), callback).authenticate(account(userId, uuid, token), AuthPhoneResult(AuthMethod.FAST_LOGIN))
        // "loaded" is the last expected event, so waiting for it covers the whole flow.
        AuthTestKit.waitFor { "loaded" in events }

        assertEquals(listOf(userId), results.map { it.userId.value })
        // Success is reported inside the loading span: "loaded" comes after "success".
        assertEquals(listOf("loading", "success", "loaded"), events)
        // the kit keeps the session: the host's sessions name the token and its user
        AuthTestKit.waitFor { AccountManager.getStorageKeys()?.userId?.value == userId }
        assertEquals(results.single().accessToken to userId, AccountManager.getStorageKeys()?.let { it.accessToken to it.userId.value })
    }

    /** A silent token the server refuses signs nobody in: the kit's error text is shown and the flow ends. */
    @Test
    fun refusedSilentTokenShowsTheErrorAndEndsTheFlow() {
        val userId = server.addUser("Anna", "Pavlova")

        // Neither "old-uuid" nor "expired" was issued by the server, so the silent token is
        // refused.
        JalsaVelController(activity(), callback).authenticate(account(userId, "old-uuid", "expired"), AuthPhoneResult(AuthMethod.FAST_LOGIN))
        AuthTestKit.waitFor { "finished" in events }

        assertEquals(emptyList<ApiResponse>(), results)
        // "error" and "finished" come before "loaded".
        assertEquals(listOf("loading", "error", "finished", "loaded"), events)
        // Exactly one message is shown, and it is the kit's silent-status error string.
        assertEquals(listOf(RuntimeEnvironment.getApplication().getString(res.R.string.vk_silent_status_error)), shown)
    }

    /** The widget offers the device's silent accounts; a tapped one is shown and signed in. */
    @Test
    fun silentLoginWidgetSignsTheOfferedAccountIn() {
        // Two users share the last name Lund, and each gets its own provider package.
        val ids = listOf(server.addUser("Irina", "Lund"), server.addUser("Zoya", "Lund"))
        ids.zip(listOf("Irina", "Zoya")).forEach { (id, first) -> installProvider(account(id, "uuid-$id", server.issueSilentToken(id, "uuid-$id"), first).copy(lastName = "Lund")) }
        val activity = activity()
        val widget = VkSilentLoginView(activity)
        activity.setContentView(widget)
        // Reads the live header text, so it changes as other accounts are tapped.
        val name = { widget.findViewById<TextView>(res.R.id.user_name).text.toString() }
        // The widget has loaded once it shows some account's name.
        AuthTestKit.waitFor { name().isNotEmpty() }
        val recycler = widget.findViewById<androidx.recyclerview.widget.RecyclerView>(res.R.id.users_recycler)
        // Measuring and laying out the recycler with fixed bounds creates the view holders. A
        // position with no holder is skipped by the safe calls.
        fun tap(position: Int) {
            recycler.measure(0, 0)
            recycler.layout(0, 0, 1000, 400)
            recycler.findViewHolderForAdapterPosition(position)?.itemView?.performClick()
        }
        // another of the offered accounts (other tests' provider apps may offer theirs too)
        val target = if (name() == "Zoya Lund") 0 else 1

        (0 until recycler.adapter!!.itemCount).firstOrNull { tap(it); name() == listOf("Irina Lund", "Zoya Lund")[target] }
        // Positions have been tapped in order until the header shows the target's full name; the
        // first index is the other account, since the widget may open on either.
        widget.findViewById<View>(res.R.id.login_button).performClick()
        AuthTestKit.waitFor { results.isNotEmpty() }

        // Only the tapped account signs in, although two were offered.
        assertEquals(listOf(ids[target]), results.map { it.userId.value })
        assertEquals(activity.getString(res.R.string.vk_silent_status_success), widget.findViewById<TextView>(res.R.id.status_text).text.toString())
    }

    /** The consent screen that the widget's terms open, once the widget shows its account; [beforeTerms] runs before the tap. */
    private fun openConsent(beforeTerms: () -> Unit = {}): VkConsentView {
        // One drawable serves as both logos.
        val logo = ColorDrawable()
        // The host's name and its terms and privacy URLs set here are what the consent screen
        // shows and what its links open.
        AccountManager.init(PayCheckoutHandler.Builder(RuntimeEnvironment.getApplication()).setClientUiInfo(ClientUiInfo(logo, logo, "Example host"), false)
            .setServiceTerms("https://example.localhost/terms", "https://example.localhost/privacy", null).build())
        val userId = server.addUser("Irina", "Pavlova")
        // A single provider account, so the widget has one account to show.
        installProvider(account(userId, "uuid-$userId", server.issueSilentToken(userId, "uuid-$userId"), "Irina"))
        val activity = activity()
        val widget = VkSilentLoginView(activity)
        activity.setContentView(widget)
        AuthTestKit.waitFor { widget.findViewById<TextView>(res.R.id.user_name).text.isNotEmpty() }

        // Runs after the account is shown but before the tap, so it can change what the consent
        // screen's scope loading meets.
        beforeTerms()
        widget.findViewById<View>(res.R.id.vk_terms_more).performClick()
        // Idling the looper lets the fragment transaction run so the dialog exists.
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog fragment is found by its tag, and the consent view inside its dialog.
        return (activity.supportFragmentManager.findFragmentByTag("ConsentScreen") as DialogFragment).dialog!!.findViewById(res.R.id.vk_consent_view)
    }

    /**
     * Only direct TextView children count; a view that is not a group gives an empty list.
     */
    private fun texts(v: View) = if (v is ViewGroup) (0 until v.childCount).map { v.getChildAt(it) }.filterIsInstance<TextView>() else emptyList()

    /** The widget's terms open the consent screen of the host app: its name, its scopes and its legal links. */
    @Test
    fun widgetTermsShowTheHostAppsConsent() {
        val opened = ArrayList<String>()
        // Records the second argument of each links-bridge call and returns null.
        ServiceLocator.setLinksBridge(app.access.proxy<ErrorInfo> { _, args -> opened += args[1].toString(); null })
        val consent = openConsent()
        // Child 1 is the scopes list; waiting for rows means loading has ended.
        AuthTestKit.waitFor { texts(consent.getChildAt(1)).isNotEmpty() }
        // Child 0 is the header, whose only TextView is the app name.
        assertEquals("Example host", texts(consent.getChildAt(0)).single().text.toString())
        // Child 2 is the legal text.
        val legal = consent.getChildAt(2) as TextView
        (legal.text as Spanned).getSpans(0, legal.text.length, ClickableSpan::class.java).forEach { it.onClick(legal) }
        // Clicking every span in text order opens terms, then privacy, the URLs given to init.
        assertEquals(listOf("https://example.localhost/terms", "https://example.localhost/privacy"), opened)
    }

    /** Scopes that cannot be loaded (no server) show an error on the consent screen, not an empty list. */
    @Test
    fun consentShowsAnErrorWhenItsScopesCannotLoad() {
        // The finally block restores the API host even if an assertion fails, so later tests still
        // reach the server.
        try {
            // The host is changed before the terms tap, so the scopes request made after it cannot
            // connect.
            val consent = openConsent { app.core.DeviceInfo.setApiHost("localhost:1") }
            AuthTestKit.waitFor { texts(consent.getChildAt(1)).isNotEmpty() }
            // Exactly one row, with the error text, replaces the scopes.
            assertEquals(listOf(consent.context.getString(res.R.string.vk_error)), texts(consent.getChildAt(1)).map { it.text.toString() })
        } finally {
            app.core.DeviceInfo.setApiHost(server.host)
        }
    }

    /** A refused sign-in in the widget shows the error with a retry; the retry offers the accounts again. */
    @Test
    fun widgetRetryAfterARefusedSignInOffersTheAccountsAgain() {
        val userId = server.addUser("Irina", "Pavlova")
        // The uuid and token were never issued, so the sign-in is refused.
        installProvider(account(userId, "old-uuid", "expired", "Irina"))
        val activity = activity()
        val widget = VkSilentLoginView(activity)
        activity.setContentView(widget)
        val status = { widget.findViewById<TextView>(res.R.id.status_text).text.toString() }
        AuthTestKit.waitFor { widget.findViewById<TextView>(res.R.id.user_name).text.isNotEmpty() }

        widget.findViewById<View>(res.R.id.login_button).performClick()
        AuthTestKit.waitFor { status() == activity.getString(res.R.string.vk_silent_status_error) }
        assertEquals(activity.getString(res.R.string.vk_silent_status_error), status())
        widget.findViewById<View>(res.R.id.status_error_retry).performClick()
        // The status hides once the accounts are offered again.
        AuthTestKit.waitFor { !widget.findViewById<View>(res.R.id.status_text).isShown }

        // The login button is back and the retry is hidden, with no result ever reported.
        assertEquals(View.VISIBLE, widget.findViewById<View>(res.R.id.login_button).visibility)
        assertEquals(View.GONE, widget.findViewById<View>(res.R.id.status_error_retry).visibility)
        assertEquals(emptyList<ApiResponse>(), results)
    }

    /** A blocked account's ban page, closed, brings the widget's accounts back, ready to sign in. */
    @Test
    fun widgetOffersTheAccountsAgainWhenTheBanPageCloses() {
        val userId = server.addUser("Irina", "Volk")
        installProvider(account(userId, "uuid-$userId", server.issueSilentToken(userId, "uuid-$userId"), "Irina"))
        // The token is valid, but the user is banned, so sign-in opens the ban page instead.
        server.banUser(userId, "Spam")
        val activity = activity()
        val widget = VkSilentLoginView(activity)
        activity.setContentView(widget)
        AuthTestKit.waitFor { widget.findViewById<TextView>(res.R.id.user_name).text.isNotEmpty() }

        widget.findViewById<View>(res.R.id.login_button).performClick()
        // The ban page is an activity the widget starts; the test waits until it is requested.
        AuthTestKit.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The started intent is run through its lifecycle to destroy, as if the page were closed.
        Robolectric.buildActivity(com.vk.superapp.browser.ui.VkBrowserActivity::class.java, shadowOf(activity).nextStartedActivity).setup().pause().stop().destroy()
        // Idling lets the widget react to the close before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // The status is hidden again and the login button is shown.
        assertEquals(false, widget.findViewById<View>(res.R.id.status_text).isShown)
        assertEquals(true, widget.findViewById<View>(res.R.id.login_button).isShown)
    }

    @Test
    fun oneTapButtonContinuesAsTheOfferedAccount() {
        val userId = server.addUser("Olga", "Pavlova")
        val uuid = "uuid-$userId"
        val token = server.issueSilentToken(userId, uuid)
        installProvider(account(userId, uuid, token, "Olga"))
        val activity = activity()
        // With retry enabled, the button signs in by itself.
        val button = ProfileButton(activity).apply { setRetryEnabled(true) }
        activity.setContentView(button)
        // The label is the button's first child.
        val label = { (button.getChildAt(0) as TextView).text.toString() }

        // The label switches to "continue as" once the provider's account is found.
        AuthTestKit.waitFor { label() == activity.getString(res.R.string.continue_as, "Olga") }
        assertEquals(activity.getString(res.R.string.continue_as, "Olga"), label())
        button.getChildAt(0).performClick()
        AuthTestKit.waitFor { results.isNotEmpty() }

        // The message adds the kit's last error and the auth type, so a failure shows why.
        assertEquals(AuthTestKit.lastError() + " " + AccountManager.getAuthType(), listOf(userId), results.map { it.userId.value })
    }

    /** Without retry the button hands the offered account to the host instead of signing in. */
    @Test
    fun oneTapButtonWithoutRetryHandsTheAccountToTheHost() {
        val userId = server.addUser("Olga", "Pavlova")
        // "u" and "t" were never issued, which does not matter here because the account is handed
        // off rather than used to sign in.
        installProvider(account(userId, "u", "t", "Olga"))
        val activity = activity()
        val handed = mutableListOf<AuthInfoItem?>()
        // Receives the offered account instead of the button signing in.
        val button = ProfileButton(activity).apply { onSilentUser = { handed += it } }
        activity.setContentView(button)
        AuthTestKit.waitFor { (button.getChildAt(0) as TextView).text.toString() == activity.getString(res.R.string.continue_as, "Olga") }

        button.getChildAt(0).performClick()
        AuthTestKit.waitFor { handed.isNotEmpty() }

        // The host gets the account and no sign-in result is reported.
        assertEquals(listOf(UserId(userId)), handed.map { it?.userId })
        assertEquals(emptyList<ApiResponse>(), results)
    }
}
