/*
 * Tests the code screens that DefaultAuthActivity shows for a phone or email under validation,
 * against TestServer. setUp starts the kit, signs out and registers listener with AuthLib, so
 * every finished sign-in lands in results; tearDown unregisters it and resets RxAndroidPlugins.
 * openPhoneCode asks the server to validate a phone, wraps the answer in ValidatePhoneData and
 * puts it in the activity's intent, so a test opens straight on the code step. Other tests reach
 * the same screens from the login entry, from VkValidatePhoneDelegate on a host activity, or
 * across a recreate. They then type the server's last code and wait for results.
 */
package com.vk.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.auth.verification.base.ui.VkCheckEditText
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import api.ApiResponse
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth2.PayCheckoutHandler
import app.core.ApiConfig
import auth.data.ValidationScreenData
import authflow.ValidatePhoneData
import authui.R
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
import superapp.bridge.superappApi
import testkit.TestServer

/** The auth host: the code screens it opens for a validated phone. */
@RunWith(RobolectricTestRunner::class)
class AuthHostJobsTest {

    private val server = TestServer.server
    /**
     * AuthLib's callback fills this with each auth result. Tests wait until it is non-empty, then
     * check exactly which user ids arrived.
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
        ApiConfig.setCredentials(null, null)
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        RxAndroidPlugins.reset()
    }

    /** The phone code screen the auth activity opens for [phone]'s validation. */
    private fun openPhoneCode(phone: String): ActivityController<DefaultAuthActivity> {
        // Blocks until the server answers the validation. Its sid goes both into the screen data
        // and into ValidatePhoneData itself.
        val info = AuthTestKit.await(superappApi.auth.validatePhone(null, phone, false, false))
        val data = ValidatePhoneData(
            false,
            ValidationScreenData.PhoneValidationData(phone, "+7 900 ***-**-67", info.sid, response = info),
            info.sid,
            null,
            AuthPhoneResult(AuthMethod.BY_PHONE)
        )
        // putData stores data in the intent, so the activity opens on the phone code step instead
        // of the login entry.
        val intent = DefaultAuthActivity.putData(Intent(RuntimeEnvironment.getApplication(), DefaultAuthActivity::class.java), data)
        return Robolectric.buildActivity(DefaultAuthActivity::class.java, intent).setup()
    }

    /**
     * The phone code the server sent is typed into the code cells, in any order; the confirmed phone signs its
     * user in. The check is the sign-in's: the account signed in before keeps its own phone.
     */
    @Test
    fun phoneCodeSignsInTheUserOfThePhone() {
        val phone = "79001234567"
        val userId = server.addUser("Ivan", "Orlov", phone = phone)
        // A second account is signed in first. Its phone is read before and after the code step to
        // show the confirmation did not attach the new phone to that account.
        val before = server.issueToken(server.addUser("Lena", "Holm", phone = "79001230000"))
        ApiConfig.setCredentials(before, null)
        val profile = { AuthTestKit.await(account.AccountGetProfileShortInfo().withToken(before, null).execute()).phone }
        val phoneBefore = profile()
        val controller = openPhoneCode(phone)
        val screen = controller.get()
        assertEquals(screen.getString(R.string.vk_send_code_sent_singular), screen.findViewById<TextView>(R.id.first_subtitle).text.toString())
        // Idling lets the recycler lay out its code cells before they are collected.
        shadowOf(Looper.getMainLooper()).idle()
        val cells = screen.findViewById<RecyclerView>(R.id.recycler).let { list -> (0 until list.childCount).map { list.getChildAt(it) as EditText } }
        val code = server.lastCode(phone)!!
        // the fourth cell first, then the first three; a middle cell cleared and typed again, then the last two
        for (i in listOf(3, 0, 1, 2)) cells[i].setText(code[i].toString())
        cells[1].setText("")
        // Cells 0, 2 and 3 hold digits, yet the joined text is only the first digit. The value
        // read stops at the first empty cell, here cell 1.
        assertEquals("${code[0]}", screen.findViewById<VkCheckEditText>(R.id.code_cells).getText())
        // Filling cells 1, 4 and 5 completes all six. No continue press follows, so the full code
        // alone must lead to the result.
        for (i in listOf(1, 4, 5)) cells[i].setText(code[i].toString())
        AuthTestKit.waitFor { results.isNotEmpty() }

        // Exactly one result must arrive, and it must carry the user who owns the phone, not the
        // account signed in before.
        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(phoneBefore, profile())
    }

    /** A blocked account's right phone code opens the ban page. */
    @Test
    fun blockedAccountsPhoneCodeOpensTheBanPage() {
        val phone = "79001234568"
        // The second argument to banUser is the message that the ban page must show.
        server.banUser(server.addUser("Oleg", "Orlov", phone = phone), "Spam")
        val activity = openPhoneCode(phone).get()
        // This screen takes the whole code in one code_edit_text instead of per-digit cells.
        activity.findViewById<EditText>(R.id.code_edit_text).setText(server.lastCode(phone))
        AuthTestKit.waitFor { activity.supportFragmentManager.findFragmentByTag("BANNED") != null }

        val page = activity.supportFragmentManager.findFragmentByTag("BANNED")
        // The message is read from the BanInfo parcelable in the page's arguments under ban_info.
        // The kit's last error is shown if it differs.
        assertEquals(AuthTestKit.lastError(), "Spam", page?.requireArguments()?.getParcelable<nu.BanInfo>("ban_info")?.message)
        // Back returns to the code screen under the page, which does not send its code again
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(res.R.id.fragment_container) is app.phoneverification.PhoneVerificationFragment)
        // An enabled code field shows the code screen is ready for input again after Back.
        assertTrue(activity.findViewById<EditText>(R.id.code_edit_text).isEnabled)
    }

    /** An email of an account without a password opens the email code screen, which sends the code; the code signs its user in. */
    @Test
    fun emailCodeSignsInTheUserOfTheEmail() {
        val email = "olga@mail.localhost"
        val userId = server.addUser("Olga", "Berg", email = email)
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        // The email path starts from the login entry, not from openPhoneCode, so the email code
        // screen has to request its own code.
        activity.presenterHolder().current().openLogin(false)
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(res.R.id.vk_auth_login_field).setText(email)
        activity.findViewById<android.view.View>(R.id.continue_btn).performClick()
        // The server holds a code for the email only after the email screen has asked for one, so
        // this wait proves the screen sent it.
        AuthTestKit.waitFor { server.lastCode(email) != null }

        assertTrue(activity.supportFragmentManager.findFragmentByTag("VALIDATE") is auth.registration.RegistrationEmailVerifyFragment)
        // The subtitle is filled asynchronously, so the test waits until it shows the email.
        AuthTestKit.waitFor { activity.findViewById<TextView>(R.id.second_subtitle).text.toString() == email }
        assertEquals(activity.getString(R.string.vk_enter_code), activity.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(activity.getString(R.string.vk_send_code_sent_singular), activity.findViewById<TextView>(R.id.first_subtitle).text.toString())
        // Formatting the resend string with an empty argument gives its fixed prefix. The rest of
        // the info text may vary and is not checked.
        assertTrue(activity.findViewById<TextView>(R.id.info_text).text.startsWith(activity.getString(R.string.vk_auth_resend_code_bottom, "")))
        activity.findViewById<EditText>(R.id.code_edit_text).setText(server.lastCode(email))
        // Unlike the phone cells, the single email code field needs continue pressed before the
        // code is sent.
        activity.findViewById<android.view.View>(R.id.continue_btn).performClick()
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
    }

    /** A phone validated before auth from the host's screen: the server's refusal is shown; a good phone gets its code and its code step opens. */
    @Test
    fun phoneValidatedBeforeAuthOpensItsCodeStep() {
        val phone = "79005550011"
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val delegate = vkauth.phone.VkValidatePhoneDelegate(host)

        // The toast must read the fixed invalid-number text followed by nk_api_error formatted
        // with "1000".
        delegate.validatePhone("12")
        AuthTestKit.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        val refused = "Invalid phone number. " + host.getString(cs.nk.R.string.nk_api_error, "1000")
        assertEquals(refused, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        delegate.validatePhone(phone)
        // The delegate starts the auth activity from host. Robolectric only records it, so the
        // test builds the activity from the recorded intent.
        AuthTestKit.waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val auth = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(auth.supportFragmentManager.findFragmentByTag("VALIDATE") is app.phoneverification.PhoneVerificationFragment)
        // Comparing with true also fails when no code was sent and lastCode is null.
        assertEquals(server.lastCode(phone)?.isNotEmpty(), true)
    }

    /** A validated phone's code step opened as the first screen: Back over the phone entry returns to it; Back on it ends the activity and the caller hears the cancel. */
    @Test
    fun backOnTheFirstCodeStepEndsTheActivityAndTellsTheCaller() {
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val heard = mutableListOf<Throwable?>()
        // onResult records null and onError records the throwable. heard.single() then proves that
        // exactly one of them fired, and which one.
        vkauth.phone.VkValidatePhoneDelegate(host).validatePhone("79005550033", object : callbacks.ValidationCallback {
            override fun onResult(authResult: ApiResponse?) { heard += null }
            override fun onError(e: Throwable) { heard += e }
        })
        AuthTestKit.waitFor { shadowOf(host).peekNextStartedActivity() != null }
        val auth = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Opening the phone entry over the code step builds the two-screen back stack that the
        // next two presses walk.
        auth.get().presenterHolder().current().openEnterPhone()
        shadowOf(Looper.getMainLooper()).idle()

        auth.get().onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(auth.get().supportFragmentManager.findFragmentById(res.R.id.fragment_container) is app.phoneverification.PhoneVerificationFragment)
        auth.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(auth.get().isFinishing)
        // The cancel is checked only after pause, stop and destroy have run on the finishing
        // activity.
        auth.pause().stop().destroy()

        assertTrue(AuthTestKit.lastError(), heard.single() is exceptions.CancelException)
    }

    /** An auth screen turned with the phone (the activity recreated) shows what was typed, and its next steps work. */
    @Test
    fun turnedAuthScreensKeepWhatWasTypedAndGoOn() {
        server.addUser("Yan", "Roth", phone = "79005550044")
        val controller = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        controller.get().presenterHolder().current().openLogin(false)
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().findViewById<EditText>(res.R.id.vk_auth_login_field).setText("+7 900 555-00-44")

        // recreate rebuilds the activity. The typed login must come back through the saved state
        // of the new instance.
        controller.recreate()
        assertEquals("+7 900 555-00-44", controller.get().findViewById<EditText>(res.R.id.vk_auth_login_field).text.toString())
        controller.get().findViewById<android.view.View>(R.id.continue_btn).performClick()
        // waitFor returns whether its condition held, so a timeout fails here with the kit's last
        // error.
        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { controller.get().supportFragmentManager.findFragmentByTag("VALIDATE") != null })
        // A second recreate happens on the code step. The code is then typed into the field of the
        // rebuilt screen.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        controller.get().findViewById<EditText>(R.id.code_edit_text).setText(server.lastCode("79005550044"))
        AuthTestKit.waitFor { results.isNotEmpty() }

        // Exactly one result must arrive: neither recreate may produce a second sign-in.
        assertEquals(AuthTestKit.lastError(), 1, results.size)
    }

    /** The libverify check: the host's Libverify controller is asked for the registration check, the call permission is asked, the typed code confirms the phone. */
    @Test
    fun libverifyCheckAsksTheHostsControllerAndThePermission() {
        val keys = mutableListOf<String>()
        // The provider is set for the whole kit. finally sets it back to null so later tests see
        // no provider.
        authlib.AuthLibBridge.libverifyControllerProvider = object : phoneverify.LibverifyControllerProvider {
            // createAuthFlow records each verification key it is asked for. It returns the Boolean
            // from add as its Any result.
            override fun createAuthFlow(context: android.content.Context, verificationKey: String): Any = keys.add(verificationKey)
        }
        val phone = "79005550022"
        val info = AuthTestKit.await(superappApi.auth.validatePhone(null, phone, false, false))
        // create gets the server's validation answer. !! fails the test if create returns null.
        val signUp = auth.data.LibverifyScreenData.SignUpData.create(RuntimeEnvironment.getApplication(), phone, info)!!
        val data = ValidatePhoneData(false, signUp.let { ValidationScreenData.PhoneValidationData(phone, phone, info.sid) }, info.sid, signUp, AuthPhoneResult())
        val intent = DefaultAuthActivity.putData(Intent(RuntimeEnvironment.getApplication(), DefaultAuthActivity::class.java), data)
        try {
            val controller = Robolectric.buildActivity(DefaultAuthActivity::class.java, intent).setup()
            shadowOf(Looper.getMainLooper()).idle()

            // A single key, registration, means the controller was asked exactly once, and for the
            // sign-up check.
            assertEquals(listOf("registration"), keys)
            val screen = controller.get().supportFragmentManager.findFragmentByTag("VALIDATE")!!
            // The permission request is a child fragment of the code screen, under the tag
            // phonePermissions.
            org.junit.Assert.assertNotNull(screen.childFragmentManager.findFragmentByTag("phonePermissions"))

            // The typed code is confirmed with the server: the new phone's sign-up goes on to its names
            val cells = screen.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
            server.lastCode(phone)!!.forEachIndexed { i, c -> (cells.getChildAt(i) as EditText).setText(c.toString()) }
            // waitFor's result fails the assertion with the kit's last error if the name step
            // never opens.
            assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { controller.get().supportFragmentManager.findFragmentByTag("ENTER_NAME") != null })
        } finally {
            // Runs even when an assertion above fails, so the provider never leaks into other
            // tests.
            authlib.AuthLibBridge.libverifyControllerProvider = null
        }
    }
}
