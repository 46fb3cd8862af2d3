/*
 * Tests the migration sheet, the custom auth activity and the sub-app migration view, each of
 * which holds a fast-login card. Most tests call saveAccount, which adds a user on the test server
 * and exposes it through a stub SavedUsers. They then wait with shows until the card lists that
 * name, click the card's button and wait for the result. The ids that the shared listener is told
 * about collect in results. setUp names the host "Host", and tearDown undoes the migration flag,
 * the listener, the credentials and the saved-users override, so that each test starts from the
 * same globals.
 */
package com.vk.auth.ui.migration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.auth.AuthType
import app.auth.silent.FastLoginNoNeedData
import app.auth.silent2.SilentAccountsJobsTest
import app.auth2.AccountManager
import app.auth2.AuthContext
import app.auth2.AuthMethod
import app.auth2.SilentTokenExchanger
import app.core.ApiConfig
import app.auth2.AuthLib
import app.auth2.AuthListener2
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import app.auth2.SavedUsers
import com.vk.auth.AuthTestKit
import com.vk.auth.main.VkCustomAuthActivity
import com.vk.auth.ui.fastlogin.VkFastLoginView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The migration sheet and the custom auth activity with their fast-login card. */
@RunWith(RobolectricTestRunner::class)
class MigrationJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // start has already initialized AccountManager once; this second init replaces that config
        // with one whose ClientUiInfo carries the icons and the host name used in the sheet title.
        AuthTestKit.start()
        val icon = ColorDrawable()
        AccountManager.init(PayCheckoutHandler.Builder(app).setClientUiInfo(ClientUiInfo(icon, icon, "Host"), false).build())
    }

    @After
    fun tearDown() {
        // Each step resets a global that the tests change; without the first, the sheet test's
        // skipped flag would keep later sheets from showing.
        AccountManager.getMigrationState().setSkipped(false)
        AuthLib.removeCallback(listener)
        ApiConfig.setCredentials(null, null)
        authlib.AuthLibBridge.savedUsers = SavedUsers.DEFAULT
    }

    /**
     * Holds user ids from onAuthResult in the order they arrive; tests compare the list to
     * listOf(id), so a second result would fail the check.
     */
    private val results = mutableListOf<Long>()
    private val listener = object : AuthListener2 {
        // Only onAuthResult is overridden, so the interface's other callbacks keep their default
        // bodies.
        override fun onAuthResult(authResult: api.ApiResponse) { results += authResult.userId.value }
    }

    /** The host saved one account (no silent account on the device): the card finds it. */
    private fun saveAccount(first: String, last: String): Long {
        // The account exists on the test server, and its exchange token is issued by that server
        // for this id.
        val id = AuthTestKit.server.addUser(first, last)
        val entry = SavedUsers.UserEntry(com.vk.dto.common.id.UserId(id), "$first $last", null, AuthTestKit.server.issueExchangeToken(id), true)
        // The stub answers isSavedUser only for this one entry and lists only it; saveUser and
        // updateUser store nothing and return false.
        authlib.AuthLibBridge.savedUsers = object : SavedUsers {
            override fun isSavedUser(context: android.content.Context, userId: com.vk.dto.common.id.UserId) = userId == entry.userId
            override fun listSavedUsers(context: android.content.Context) = listOf(entry)
            override fun saveUser(context: android.content.Context, userId: com.vk.dto.common.id.UserId, name: String, photo: String?, exchangeToken: String) = false
            override fun updateUser(context: android.content.Context, userId: com.vk.dto.common.id.UserId, name: String, photo: String?, exchangeToken: String) = false
        }
        // The shared listener is registered here, so a test that never calls saveAccount receives
        // no results.
        AuthLib.addCallback(listener)
        return id
    }

    /**
     * Looks only at the card's direct TextView children, not nested ones, and waits up to the 10 s
     * of waitFor; the result is false if the name never shows.
     */
    private fun shows(card: VkFastLoginView, text: String) = AuthTestKit.waitFor {
        (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<TextView>().any { it.text.toString() == text }
    }

    /**
     * Takes the first Button among the card's direct children; first() throws
     * NoSuchElementException if there is none.
     */
    private fun loginButton(card: VkFastLoginView): Button =
        (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<Button>().first()

    /**
     * The sheet offers the account the kit finds (in place of the name the host gave) and signs it in; the migration is
     * then remembered, so it is not shown again unless forced.
     */
    @Test
    fun migrationSheetSignsInTheFoundAccount() {
        val id = saveAccount("Mila", "Gray")
        val fm = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        // show returns a nullable fragment, and the !! asserts that this first show displays the
        // sheet.
        val sheet = VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().setPhone("79990001122").setName("Rita Moss").show(fm, "migration")!!
        // Idling commits the fragment transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle()
        val view = sheet.requireView()
        // The title is formatted with the host name that setUp passed in ClientUiInfo.
        assertEquals(app.getString(resources.R.string.migration_title, "Host"), view.findViewById<TextView>(resources.R.id.title).text.toString())
        val card = view.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
        assertEquals(true, shows(card, "Mila Gray"))

        loginButton(card).performClick()
        // The skipped flag becomes true only after the sign-in goes through, so it marks the end
        // of the wait.
        AuthTestKit.waitFor { AccountManager.getMigrationState().isSkipped() }

        // lastError is the assertion message, so a failure reports the dialog or toast text that
        // was shown.
        assertEquals(AuthTestKit.lastError(), listOf(id), results)
        assertEquals(true, AccountManager.getMigrationState().isSkipped())
        // Once the migration is marked skipped, a plain show returns null, while
        // setForceShow(true) still shows the sheet.
        assertNull(VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().show(fm, "again"))
        assertNotNull(VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().setForceShow(true).show(fm, "forced"))
    }

    /** The host's custom auth screen: the other-account way on request; the fast login tells the listeners, signs the found account in and closes it. */
    @Test
    fun customAuthActivitySignsInTheFoundAccountAndCloses() {
        val id = saveAccount("Nils", "Berg")
        // Used only as a counter: each onLoginStarted call adds one entry.
        val started = mutableListOf<Unit>()
        val listener = object : AuthListener2 {
            override fun onLoginStarted() {
                started += Unit
            }
        }
        AuthLib.addCallback(listener)
        // The finally block removes this local listener even when an assertion fails; the shared
        // listener is removed in tearDown.
        try {
            val intent = Intent(app, VkCustomAuthActivity::class.java)
                .putExtra("extra_header_text", "Sign in to Host").putExtra("extra_alt_auth_boolean", true)
            val activity = Robolectric.buildActivity(VkCustomAuthActivity::class.java, intent).setup().get()
            val card = activity.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
            // The texts are read right after setup, with no wait, so the other-account text must
            // already be visible by then.
            val texts = (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<TextView>()
            assertEquals(true, texts.any { it.visibility == View.VISIBLE && it.text == app.getString(resources.R.string.vk_auth_use_another_account) })
            assertEquals(true, shows(card, "Nils Berg"))

            loginButton(card).performClick()
            AuthTestKit.waitFor { activity.isFinishing }

            assertEquals(1, started.size)
            assertEquals(AuthTestKit.lastError(), listOf(id), results)
            assertEquals(true, activity.isFinishing)
            // the kit keeps the session of the account it signed in
            AuthTestKit.waitFor { AccountManager.getStorageKeys()?.userId?.value == id }
            assertEquals(id, AccountManager.getStorageKeys()?.userId?.value)
        } finally {
            AuthLib.removeCallback(listener)
        }
    }

    /** A blocked saved account: the card's Continue opens the ban page (in the kit's browser), as its silent accounts do. */
    @Test
    fun customAuthActivityOpensTheBanPageOfABlockedSavedAccount() {
        val id = saveAccount("Olaf", "Rask")
        // "Spam" is the ban message that the test expects to find later in the opened page's
        // arguments.
        AuthTestKit.server.banUser(id, "Spam")
        // Built with no intent extras, unlike the previous test.
        val activity = Robolectric.buildActivity(VkCustomAuthActivity::class.java).setup().get()
        val card = activity.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
        assertEquals(true, shows(card, "Olaf Rask"))

        loginButton(card).performClick()
        // peekNextStartedActivity leaves the entry in the queue, so nextStartedActivity below
        // still returns it.
        AuthTestKit.waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val page = shadowOf(activity).nextStartedActivity
        // The path to the message is the "args" bundle, then the "ban_info" parcelable, then its
        // message.
        assertEquals(AuthTestKit.lastError(), "Spam", page?.getBundleExtra("args")?.getParcelable<nu.BanInfo>("ban_info")?.message)
    }

    /** The host's user info set after the card found its account leaves the card on the account Continue signs in. */
    @Test
    fun subAppMigrationViewKeepsTheFoundAccountOverTheHostsLateUserInfo() {
        saveAccount("Karl", "Ek")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Set as the activity's content, so the view is attached before the card loads its
        // account.
        val view = com.vk.auth.ui.subapp.VkSubAppMigrationView(activity).also { activity.setContentView(it) }
        val card = view.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
        assertEquals(true, shows(card, "Karl Ek"))

        // Set only after the card shows "Karl Ek"; the check below expects the button to keep that
        // name and not the host's "Mona Lisk".
        view.setShortUserInfo(FastLoginNoNeedData("Mona Lisk", "79990001122", null))

        assertEquals(app.getString(resources.R.string.continue_as_user, "Karl Ek"), loginButton(card).text.toString())
    }

    /** In the React Native host (native auth) the card hands the device's account to JS; JS's token for it closes the screen. */
    @Test
    fun customAuthActivityClosesOnTheHostsTokenForTheHandedAccount() {
        // single() requires that the package creates exactly one native module.
        val module = com.belvotor.BelvoTorPackage().createNativeModules(com.facebook.react.bridge.BridgeReactContext(app)).single() as com.belvotor.BelvoTorModule
        // the host starts the kit (its app id lets the card ask the provider apps)
        module.initialize(example.ExampleHost.appConfig(), example.ExampleHost.vkidConfig())
        val id = AuthTestKit.server.addUser("Vera", "Holm")
        // The provider's package name is built from the user id. Its fetchInfos returns one
        // AuthInfoItem for that user with uuid and token strings made from the id, and
        // extendTokens does nothing.
        SilentAccountsJobsTest.installProvider("com.example.provider.u$id", object : jalsavel.JalsaVelApi.JalsaVelApiStub() {
            override fun fetchInfos(appId: Int, packageName: String, signatureHash: String, uuid: String, apiVersion: String?, clientId: Int, clientSecret: String) =
                listOf(jalsavel.AuthInfoItem(com.vk.dto.common.id.UserId(id), "uuid-$id", "silent-$id", 0, "Vera", null, null, null, "Holm", null, null))
            override fun extendTokens(request: android.os.Bundle) = Unit
        })
        val handed = mutableListOf<jalsavel.AuthInfoItem>()
        // With AuthType.NATIVE, the exchanger does not return a token. It records the user and
        // returns Deferred, so the sign-in completes only when JS later hands a token through the
        // module.
        AccountManager.init(PayCheckoutHandler.Builder(app).setAuthType(AuthType.NATIVE).setSilentTokenExchanger(object : SilentTokenExchanger {
            override fun exchange(user: jalsavel.AuthInfoItem, authContext: AuthContext?, source: AuthMethod) =
                SilentTokenExchanger.Result.Deferred("js", 1L).also { handed += user }
        }).build())
        // Clears the cached provider info, so the card asks the provider just installed.
        AccountManager.jalsaVelInfoCache().clearCache()
        val activity = Robolectric.buildActivity(VkCustomAuthActivity::class.java).setup().get()
        val card = activity.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
        // The button leaves the generic continue_action text once the card has found an account to
        // name.
        AuthTestKit.waitFor { loginButton(card).text != app.getString(resources.R.string.continue_action) }

        loginButton(card).performClick()
        // handed.single() requires that the click handed exactly one account; the token issued for
        // that user is what closes the screen.
        module.accessTokenChangedSuccess(AuthTestKit.server.issueToken(handed.single().userId.value), 3600.0)
        // The idle runs the main-thread work that the token starts, including finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, activity.isFinishing)
    }
}
