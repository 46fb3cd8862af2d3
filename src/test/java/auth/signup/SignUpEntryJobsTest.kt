/*
 * Drives the login entry of DefaultAuthActivity under Robolectric against the AuthTestKit server.
 * Each test adds a user, then calls submit, which types a login into the entry field, presses
 * continue and waits until the test's own condition holds or the error text becomes visible. setUp
 * clears the credentials, opens the login screen and idles the main looper, so the PhoneFragment
 * exists before entry() looks it up. tearDown resets RxAndroidPlugins so scheduler hooks set by
 * the kit do not carry into the next test.
 */
package auth.signup

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.auth.password.PasswordFragment
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import xk.PhoneFragment

/** The sign-up and log-in entry: one field for a phone or an email, checked with the server. */
@RunWith(RobolectricTestRunner::class)
class SignUpEntryJobsTest {

    private val server = AuthTestKit.server
    private lateinit var activity: DefaultAuthActivity

    @Before
    fun setUp() {
        AuthTestKit.start()
        // Signed out: a sign-in keeps its session, and the server ties a phone validation to the signed-in user.
        app.core.ApiConfig.setCredentials(null, null)
        // The activity must be fully set up before its presenter can open the login screen. The
        // fragment transaction only completes after the looper idle that follows.
        activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        activity.presenterHolder().current().openLogin(false)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    /**
     * first() throws if no PhoneFragment is attached, so this works only after setUp's looper idle
     * has run.
     */
    private fun entry(): View = activity.supportFragmentManager.fragments.first { it is PhoneFragment }.requireView()

    /** Types [login], presses continue and waits for the answer; returns the error text shown, if any. */
    private fun submit(login: String, done: () -> Boolean): String? {
        val view = entry()
        view.findViewById<EditText>(R.id.vk_auth_login_field).setText(login)
        view.findViewById<View>(R.id.continue_btn).performClick()
        val error = view.findViewById<TextView>(R.id.vk_auth_error_text)
        // Waiting stops as soon as either condition holds. A test that passes { false } therefore
        // waits for the error alone.
        AuthTestKit.waitFor { done() || error.visibility == View.VISIBLE }
        // The result is null while the error view stays hidden, so assertEquals(null, submit(...))
        // means no error was shown.
        return error.text.toString().takeIf { error.visibility == View.VISIBLE }
    }

    private fun passwordScreen() = activity.supportFragmentManager.fragments.firstOrNull { it is PasswordFragment }

    /** The email of an account with a password leads to the password step for that login. */
    @Test
    fun emailWithPasswordOpensThePasswordStep() {
        server.addUser("Nina", "Roth", email = "nina@mail.localhost", password = "secret77")

        // The login has spaces before and after it. The password step still opens with no error,
        // which shows the entry accepts the login with that padding.
        assertEquals(null, submit("  nina@mail.localhost ") { passwordScreen() != null })
        assertNotNull(passwordScreen())
    }

    /** A phone of an account without a password gets an SMS code (no host Libverify); its cells and timer show, the code signs in. */
    @Test
    fun phoneWithoutPasswordSignsInWithItsSmsCode() {
        server.addUser("Yan", "Bell", phone = "79005553311")
        submit("+7 900 555-33-11") { activity.supportFragmentManager.findFragmentByTag("VALIDATE") != null }
        val screen = activity.supportFragmentManager.findFragmentByTag("VALIDATE")!!.requireView()
        // The timer text must end in 1:00 or 0:59. This leaves one second for the clock to tick
        // before the check runs.
        assertTrue(screen.findViewById<TextView>(R.id.info_text).text.toString().matches(Regex(".* (1:00|0:59)")))
        val cells = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        assertEquals(6, cells.childCount)

        // Each character of the server's last code goes into the cell at the same index. No
        // continue button is pressed, so filling the cells alone must lead to the sign-in.
        server.lastCode("79005553311")!!.forEachIndexed { i, c -> (cells.getChildAt(i) as EditText).setText(c.toString()) }
        AuthTestKit.waitFor { activity.isFinishing }
        // The first argument is the failure message. If the result is not RESULT_OK, the kit's
        // last error is reported.
        assertEquals(AuthTestKit.lastError(), android.app.Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    /** An email of no account is a login error; only spaces are an empty login, sent to no one. */
    @Test
    fun errorsOfTheEntry() {
        assertEquals(activity.getString(R.string.vk_auth_wrong_login), submit("nobody@mail.localhost") { false })
        // A login of spaces alone gets the empty-login error. The null password screen checked
        // next confirms that neither submit moved past the entry.
        assertEquals(activity.getString(R.string.vk_auth_empty_login), submit("   ") { false })
        assertEquals(null, passwordScreen())
    }
}
