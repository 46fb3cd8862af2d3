/*
 * Brings a sign-up to its password step before each test, then types passwords into the step's
 * field and reads the hint the strength bar shows. setUp confirms a phone with the server and
 * fills the sign-up data. It registers the listener before opening the password screen, so every
 * step and sign-in in a test is counted. steps counts the flow's advances and signedIn the
 * reported sign-ins, while flow() asks the server what the phone still needs, which shows whether
 * the sign-up got through.
 */
package signup

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.auth2.AuthLib
import app.auth2.AuthListener
import auth.ValidateAccountResponse
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.enterpassword.VkEnterPasswordProgressBarView
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R
import superapp.bridge.superappApi

/** The sign-up's password step: the strength bar as the password is typed, then the sign-up with it. */
@RunWith(RobolectricTestRunner::class)
class PasswordSignUpJobsTest {

    private val server = AuthTestKit.server
    /**
     * nanoTime % 8999999 falls in 0..8999998, so the suffix is 1000000..9999998 and the phone has
     * 11 digits and changes from run to run.
     */
    private val phone = "7900" + (1000000 + System.nanoTime() % 8999999)
    private var steps = 0
    private val signedIn = mutableListOf<api.ApiResponse>()
    /** The user the kit's session names when the sign-in is reported (the host may ask for its sessions then). */
    private var sessionUser: com.vk.dto.common.id.UserId? = null
    private val listener = object : AuthListener {
        override fun onNext() {
            steps++
        }

        override fun onAuthResult(authResult: api.ApiResponse) {
            signedIn += authResult
            // Read inside the callback, so it holds the session's user at the moment the sign-in
            // is reported.
            sessionUser = app.auth2.AccountManager.getStorageKeys()?.userId
        }
    }
    private lateinit var screen: View

    @Before
    fun setUp() {
        AuthTestKit.start()
        // Signed out: a sign-in keeps its session, and the server ties a phone validation to the signed-in user.
        app.core.ApiConfig.setCredentials(null, null)
        // The sign-up so far: the phone is confirmed, the names are given (the server asks for names and a password).
        val sid = AuthTestKit.await(superappApi.auth.validatePhone(null, phone, false, false)).sid
        // Confirms the phone with the code the server last sent to it.
        AuthTestKit.await(superappApi.auth.sendCode(phone, sid, server.lastCode(phone), null, null, false, false))
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        AuthLib.signUpDataHolder.apply {
            allowedFields = listOf(SignUpField.FIRST_LAST_NAME, SignUpField.PASSWORD)
            sessionToken = sid; setPhone(phone); fillProfile(null, "Olga", "Lind", app.model.Gender.UNDEFINED, null)
        }
        AuthLib.addCallback(listener)
        activity.presenterHolder().current().openEnterPassword(false)
        shadowOf(Looper.getMainLooper()).idle()
        // The password fragment is picked out by type; first() throws if the screen did not open.
        screen = activity.supportFragmentManager.fragments.first { it is PasswordSignUpFragment }.requireView()
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        RxAndroidPlugins.reset()
    }

    private fun type(password: String): String {
        screen.findViewById<EditText>(R.id.vk_password).setText(password)
        val bar = screen.findViewById<VkEnterPasswordProgressBarView>(R.id.progress_bar)
        // The bar must hold exactly one TextView, whose text holds the rating and the hint for the
        // typed password.
        return (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().single().text.toString()
    }

    private fun flow(): ValidateAccountResponse.Flow? = AuthTestKit.await(superappApi.auth.getLoginInfo(phone)).flow

    /** A strong password is rated strong, and continuing signs the user up with it; the new user is signed in, and the session names them at once. */
    @Test
    fun strongPasswordSignsUp() {
        assertTrue(type("Str0ng!Passw0rd").startsWith(screen.context.getString(R.string.password_complexity_ok, "")))
        screen.findViewById<View>(R.id.continue_btn).performClick()
        AuthTestKit.waitFor { signedIn.isNotEmpty() }

        // One step and one sign-in, and the session already names the new user when the sign-in is
        // reported.
        assertEquals(AuthTestKit.lastError(), 1, steps)
        assertEquals(1, signedIn.size)
        assertEquals(signedIn.single().userId, sessionUser)
        assertEquals("Str0ng!Passw0rd", AuthLib.signUpDataHolder.password)
        // NEED_PASSWORD shows the phone now has an account; the refused cases below leave it at
        // NEED_REGISTRATION.
        assertEquals(ValidateAccountResponse.Flow.NEED_PASSWORD, flow())
    }

    /** A short or invalid password is refused with its error and nothing is sent; one kind of characters is rated weak. */
    @Test
    fun shortOrInvalidPasswordRefusedAndOneKindRatedWeak() {
        assertTrue(type("kira vell 25").endsWith(screen.context.getString(R.string.password_hint_spaces)))
        // A password with spaces disables continue, so the click below sends nothing and steps
        // stays 0.
        assertTrue(!screen.findViewById<View>(R.id.continue_btn).isEnabled)
        screen.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, steps)

        assertTrue(type("abc").endsWith(screen.context.getString(R.string.password_hint_short)))
        // A short password leaves continue usable, but the click is refused on the device, with an
        // error naming a minimum length of 6.
        screen.findViewById<View>(R.id.continue_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val error = screen.findViewById<TextView>(R.id.error)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(screen.context.getString(R.string.password_error_to_short, 6), error.text.toString())
        assertEquals(0, steps)
        assertEquals(ValidateAccountResponse.Flow.NEED_REGISTRATION, flow())

        val weak = type("abcdefgh")
        // Eight lowercase letters are one kind of character, which the bar rates weak and follows
        // with the hint about kinds.
        assertTrue(weak, weak.contains(screen.context.getString(R.string.password_complexity_error_bold)))
        assertTrue(weak.endsWith(screen.context.getString(R.string.password_hint_kinds)))
    }
}
