/*
 * Checks which screen the auth flow moves to in three cases. The first test signs a banned account
 * in through the password screen of the auth activity and expects a BANNED page. The second starts
 * a banned silent account's sign-in from a plain host activity and expects the ban page in the
 * browser activity, then counts the failure callback once that page closes. The third opens the
 * client auth activity at the secondary screen with and without disableEnterPhone. setUp starts
 * AuthTestKit and initialises AccountManager before each test.
 */
package app.auth2

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.EditText
import app.auth.password.PasswordData
import app.auth.silent.JalsaVelController
import auth.ui.AuthWebViewFragment
import authui.R
import com.vk.auth.AuthTestKit
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import nu.BanInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import superapp.bridge.DefaultPaymentsUi
import superapp.bridge.ServiceLocator

/** An auth error's follow-up screen, in the auth activity that startAuth opens and on a host's screen. */
@RunWith(RobolectricTestRunner::class)
class AuthRoutingJobsTest {

    private val server = AuthTestKit.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AuthTestKit.start()
        ServiceLocator.setUiImage(DefaultPaymentsUi)
        val icon = ColorDrawable()
        AccountManager.init(PayCheckoutHandler.Builder(app).setClientUiInfo(ClientUiInfo(icon, icon, "Host"), false).build())
    }

    /**
     * Clears Rx scheduler hooks left by the test.
     */
    @After
    fun tearDown() = RxAndroidPlugins.reset()

    /** In the auth activity that startAuth opens, a blocked account's password sign-in opens the ban page. */
    @Test
    fun blockedAccountsSignInOpensTheBanPage() {
        val login = "lev@mail.localhost"
        val userId = server.addUser("Lev", "Gromov", email = login, password = "pass-23")
        // The ban reason given here is what the page's ban_info message must show.
        server.banUser(userId, "Fraud")
        val activity = Robolectric.buildActivity(com.vk.auth.DefaultAuthActivity::class.java).setup().get()
        // Opens the password step straight through the presenter, skipping login entry.
        activity.presenterHolder().current().openPasswordScreen(PasswordData(login, true, null, false))
        // Commits the fragment transaction so the password field exists.
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<EditText>(R.id.vk_password).setText("pass-23")
        activity.findViewById<android.view.View>(R.id.continue_btn).performClick()
        AuthTestKit.waitFor { activity.supportFragmentManager.findFragmentByTag("BANNED") != null }

        val page = activity.supportFragmentManager.findFragmentByTag("BANNED") as? AuthWebViewFragment
        // On failure, the last error recorded by AuthTestKit is shown as the message; a page of
        // another type reads as null.
        assertEquals(AuthTestKit.lastError(), "Fraud", page?.requireArguments()?.getParcelable<BanInfo>("ban_info")?.message)
    }

    /**
     * On a host's screen (no auth activity), a blocked silent account's sign-in opens the ban page in the kit's browser;
     * closing the page ends the sign-in's ban step (no later sign-in is reported to it).
     */
    @Test
    fun blockedSilentAccountOnAHostScreenOpensTheBanPage() {
        val userId = server.addUser("Ada", "Noor")
        val token = server.issueSilentToken(userId, "uuid-$userId")
        server.banUser(userId, "Spam")
        // A bare AppCompatActivity, so there is no auth activity to show the ban inside.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val account = jalsavel.AuthInfoItem(com.vk.dto.common.id.UserId(userId), "uuid-$userId", token, 0, "Ada", null, null, null, "Noor", null, null)

        var handled = 0
        // Only onFailureHandled is counted; it must fire exactly once after the page is closed.
        JalsaVelController(host, object : JalsaVelController.Callback() { override fun onFlowFinished() {}; override fun onFailureHandled() { handled++ } })
            .authenticate(account, AuthPhoneResult(AuthMethod.FAST_LOGIN))
        // Peeks, so the intent is still there for nextStartedActivity to take.
        AuthTestKit.waitFor { shadowOf(host).peekNextStartedActivity() != null }

        val page = shadowOf(host).nextStartedActivity
        assertEquals("Spam", page?.getBundleExtra("args")?.getParcelable<BanInfo>("ban_info")?.message)
        // Takes the browser activity through setup and then destroy, closing the page.
        Robolectric.buildActivity(com.vk.superapp.browser.ui.VkBrowserActivity::class.java, page).setup().pause().stop().destroy()
        assertEquals(1, handled)
    }

    /** Opened to close rather than ask for a phone ("disableEnterPhone"), the kit's auth activity finishes at the phone step. */
    @Test
    fun phoneStepWithoutProviderDataFinishesWhenAsked() {
        fun open(disable: Boolean): com.vk.auth.main.VkClientAuthActivity {
            val intent = android.content.Intent(app, com.vk.auth.main.VkClientAuthActivity::class.java).putExtra("disableEnterPhone", disable)
            // Both openings start at the Secondary screen; only the extra differs.
            com.vk.auth.DefaultAuthActivity.putScreenToOpen(intent, auth.flow2.ScreenToOpen.Secondary)
            return Robolectric.buildActivity(com.vk.auth.main.VkClientAuthActivity::class.java, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
        }

        // With disableEnterPhone set, the activity is already finishing after idling; without it,
        // the ENTER_PHONE fragment is shown.
        assertEquals(true, open(true).isFinishing)
        val shown = open(false)
        assertEquals(false, shown.isFinishing)
        org.junit.Assert.assertNotNull(shown.supportFragmentManager.findFragmentByTag("ENTER_PHONE"))
    }
}
