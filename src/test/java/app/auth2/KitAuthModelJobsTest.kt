/*
 * Runs the auth screens on the kit's own model, set up by clearing the host model before
 * AuthTestKit starts. The first test types a phone into the entry screen, waits for the password
 * step, and asks for phone verification. It then checks that the server sent that phone a code.
 * The second test swaps in saved users and a links bridge that records URLs, clicks every legal
 * link of the chooser, and checks the order of the URLs opened. Shared static state changed by a
 * test is restored in finally blocks or in tearDown.
 */
package app.auth2

import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.auth.password.PasswordFragment
import authlib.AuthLibBridge
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import com.vk.dto.common.id.UserId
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import res.R
import superapp.bridge.ErrorInfo
import superapp.bridge.ServiceLocator
import java.lang.reflect.Proxy

/** The auth screens on the kit's own auth model (AuthLibDelegate), with no host model. */
@RunWith(RobolectricTestRunner::class)
class KitAuthModelJobsTest {

    private val server = AuthTestKit.server

    @Before
    fun setUp() {
        // Cleared before start so the screens use the kit's own model.
        AuthLibBridge.setAuthModel(null)
        AuthTestKit.start()
    }

    @After
    fun tearDown() {
        // The second test replaces savedUsers, so it is set back for later tests.
        AuthLibBridge.savedUsers = SavedUsers.DEFAULT
        RxAndroidPlugins.reset()
    }

    /** A phone of an account with a password opens the password step; "verify by phone" sends that phone a code. */
    @Test
    fun phoneEntryAndItsPhoneCheckRunOnTheKitsModel() {
        server.addUser("Olga", "Berg", phone = "79005551122", password = "secret77")
        AuthLibBridge.libverifyControllerProvider = object : phoneverify.LibverifyControllerProvider {
            // The stub returns the verification key itself as the flow object; it is cleared in
            // the finally block.
            override fun createAuthFlow(context: android.content.Context, verificationKey: String): Any = verificationKey
        }
        try {
            val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
            activity.presenterHolder().current().openLogin(false)
            shadowOf(Looper.getMainLooper()).idle()
            val entry = activity.supportFragmentManager.fragments.first { it is xk.PhoneFragment }.requireView()
            // Formatted input for the stored number 79005551122.
            entry.findViewById<EditText>(R.id.vk_auth_login_field).setText("+7 900 555-11-22")
            entry.findViewById<View>(R.id.continue_btn).performClick()
            val password = { activity.supportFragmentManager.fragments.firstOrNull { it is PasswordFragment } }
            // waitFor returns whether the condition came true; a failure prints the last error
            // recorded.
            assertTrue(AuthTestKit.lastError().toString(), AuthTestKit.waitFor { password() != null })

            password()!!.requireView().findViewById<View>(R.id.verify_by_phone).performClick()
            AuthTestKit.waitFor { activity.supportFragmentManager.findFragmentByTag("VALIDATE") != null }

            // A code stored for the phone shows the server was asked to send one.
            assertNotNull(AuthTestKit.lastError(), server.lastCode("79005551122"))
            assertNotNull(activity.supportFragmentManager.findFragmentByTag("VALIDATE"))
        } finally {
            AuthLibBridge.libverifyControllerProvider = null
        }
    }

    /** The chooser's legal links open the service terms the host gave at start. */
    @Test
    fun legalLinksOpenTheServiceTermsOfTheConfig() {
        val app = RuntimeEnvironment.getApplication()
        AccountManager.init(PayCheckoutHandler.Builder(app)
            .setServiceTerms("https://example.localhost/terms", "https://example.localhost/privacy", null).build())
        val id = server.addUser("Ilya", "Terms")
        val saved = SavedUsers.UserEntry(UserId(id), "Ilya Terms", null, server.issueExchangeToken(id), true)
        // listSavedUsers answers one saved user, which gives the chooser an account to show; every
        // other call returns false.
        AuthLibBridge.savedUsers = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SavedUsers::class.java)) { _, m, _ ->
            if (m.name == "listSavedUsers") listOf(saved) else false
        } as SavedUsers
        val opened = mutableListOf<Uri>()
        // Keeps the current bridge; if reading it throws, runCatching gives null and nothing is
        // restored.
        val hostLinks = runCatching { ServiceLocator.linksBridge }.getOrNull()
        ServiceLocator.setLinksBridge(object : ErrorInfo {
            override fun openUrl(context: android.content.Context, uri: Uri) {
                opened += uri
            }
        })
        // the avatars load through the kit's image bridge, as the kit's start registers it
        ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        try {
            val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
            val notes = activity.findViewById<TextView>(R.id.exchange_login_legal_notes)
            (notes.text as Spanned).getSpans(0, notes.text.length, ClickableSpan::class.java).forEach { it.onClick(notes) }
        } finally {
            hostLinks?.let(ServiceLocator::setLinksBridge)
        }

        // Terms then privacy, matching the order given to setServiceTerms; the null third value
        // opens nothing.
        assertEquals(listOf("https://example.localhost/terms", "https://example.localhost/privacy"), opened.map { it.toString() })
    }
}
