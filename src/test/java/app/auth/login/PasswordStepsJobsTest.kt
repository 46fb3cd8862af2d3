/*
 * Drives the auth host's password step and its existing-profile screen against the auth test
 * server. An AuthListener registered in setUp and removed in tearDown collects results, and
 * AuthTestKit.waitFor polls a condition while the asynchronous flow runs. passwordScreen opens
 * DefaultAuthActivity and switches it to the password step through its presenter holder.
 * confirmPhone goes through a real phone validation and code entry to reach the existing-profile
 * fragment. typeAndContinue then fills the password field and presses continue on whichever of the
 * two screens is showing.
 */
package app.auth.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import api.ApiResponse
import app.auth.password.PasswordData
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import auth.data.ValidationScreenData
import authflow.ValidatePhoneData
import authui.R
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.main.VkClientAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import superapp.bridge.superappApi

/** The password step and the existing-profile screen on the auth host. */
@RunWith(RobolectricTestRunner::class)
class PasswordStepsJobsTest {

    private val server = AuthTestKit.server
    /**
     * Every auth result the kit reports; an empty list means nobody was signed in.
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
        // Signed out: a sign-in keeps its session, and the server ties a phone validation to the signed-in user.
        app.core.ApiConfig.setCredentials(null, null)
        // The host's image bridge (SuperappKitInitializer registers the kit's own): the profile screen shows the avatar.
        superapp.bridge.ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        // Registered last and removed first in tearDown, so each test's results come only from its
        // own flow.
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        // Undoes any main-scheduler hook the flow installed.
        RxAndroidPlugins.reset()
    }

    private fun typeAndContinue(activity: Activity, password: String) {
        // Idles the main looper first, so pending fragment work is done and the screen's views
        // exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<EditText>(R.id.vk_password).setText(password)
        activity.findViewById<View>(R.id.continue_btn).performClick()
    }

    private fun passwordScreen(login: String): DefaultAuthActivity {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        // Opens the password step for the login; the other PasswordData arguments are passed as
        // they stand.
        activity.presenterHolder().current().openPasswordScreen(PasswordData(login, true, null, false))
        return activity
    }

    @Test
    fun passwordStepSignsInTheLogin() {
        val login = "maria@mail.localhost"
        val userId = server.addUser("Maria", "Lebedeva", email = login, password = "pass-15")
        val activity = passwordScreen(login)

        typeAndContinue(activity, "pass-15")
        AuthTestKit.waitFor { results.isNotEmpty() }

        // The kit's last error becomes the failure message when the lists differ.
        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The session stays once the auth model checked it with the user's profile.
        AuthTestKit.waitFor { app.auth2.AccountManager.getShortProfile()?.userId?.value == userId }
        // The token stored as the session is the one the auth result carried.
        assertEquals(results.single().accessToken, app.auth2.AccountManager.getStorageKeys()?.accessToken)
    }

    /** The first refused password marks the field; a second one offers password recovery. */
    @Test
    fun repeatedWrongPasswordOffersRecovery() {
        val login = "petr@mail.localhost"
        server.addUser("Petr", "Ilyin", email = login, password = "right-15")
        val activity = passwordScreen(login)
        // True while the error message view is visible.
        val error = { activity.findViewById<View>(R.id.error_message).visibility == View.VISIBLE }

        typeAndContinue(activity, "wrong-15")
        assertEquals(true, AuthTestKit.waitFor(error))
        // The first wrong password marks the field only; no dialog is shown.
        assertEquals(null, ShadowDialog.getLatestDialog())

        typeAndContinue(activity, "wrong-16")
        AuthTestKit.waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        // The second refusal shows the recovery dialog, whose text must equal the resource string.
        assertEquals(activity.getString(auth.resources.R.string.password_dialog_message), message)
        // Neither wrong password produced an auth result.
        assertEquals(emptyList<ApiResponse>(), results)
    }

    /** Checking by phone instead: a phone the server refuses shows its error text with the code (VkErrorMapper). */
    @Test
    fun refusedPhoneCheckShowsTheServersErrorText() {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()
        activity.presenterHolder().current().openPasswordScreen(PasswordData("anna@mail.localhost", true, "12", true))
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.verify_by_phone).performClick()
        AuthTestKit.waitFor { ShadowDialog.getLatestDialog() != null }

        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // The expected text is the server's message followed by the API error string formatted
        // with the code "1000".
        val expected = "Invalid phone number. " + activity.getString(cs.nk.R.string.nk_api_error, "1000")
        assertEquals(expected, dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    /** Opens the kit's auth activity at the code step of [phone] and types the code the server sent. */
    private fun confirmPhone(phone: String): VkClientAuthActivity {
        // validatePhone is awaited on this thread. Its sid feeds both the screen data and
        // ValidatePhoneData.
        val info = AuthTestKit.await(superappApi.auth.validatePhone(null, phone, false, false))
        val data = ValidatePhoneData(
            false,
            ValidationScreenData.PhoneValidationData(phone, phone, info.sid, response = info),
            info.sid,
            null,
            AuthPhoneResult(AuthMethod.BY_PHONE)
        )
        val app = RuntimeEnvironment.getApplication()
        // The validation data travels in the intent, so the activity starts at the code step.
        val intent = DefaultAuthActivity.putData(Intent(app, VkClientAuthActivity::class.java), data)
        val activity = Robolectric.buildActivity(VkClientAuthActivity::class.java, intent).setup().get()
        // Types the code the server last sent to this phone, then continues.
        activity.findViewById<EditText>(R.id.code_edit_text).setText(server.lastCode(phone))
        activity.findViewById<View>(R.id.continue_btn).performClick()
        // Returns only once the existing-profile fragment is attached, the point both tests start
        // from.
        AuthTestKit.waitFor { activity.supportFragmentManager.findFragmentByTag("EXISTING_PROFILE") != null }
        return activity
    }

    @Test
    fun existingProfileContinuesWithThePassword() {
        val phone = "79001230016"
        val userId = server.addUser("Irina", "Volkova", phone = phone, password = "pass-16")
        val activity = confirmPhone(phone)

        // The password is typed on the existing-profile screen, which uses the same field and
        // button ids as the password step.
        typeAndContinue(activity, "pass-16")
        AuthTestKit.waitFor { results.isNotEmpty() }

        // The user signed in is the one the phone belongs to.
        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
    }

    /** "Not my account" forgets the login and goes back to the phone entry. */
    @Test
    fun notMyAccountGoesBackToThePhoneEntry() {
        val phone = "79001230017"
        server.addUser("Denis", "Karpov", phone = phone, password = "pass-17")
        val activity = confirmPhone(phone)

        activity.findViewById<View>(R.id.not_my_account).performClick()
        // Idles the looper so the switch back to phone entry is committed before the lookup.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ENTER_PHONE"))
        // The sign-up data holder no longer holds a login.
        assertEquals(null, AuthLib.signUpDataHolder.login)
        assertEquals(emptyList<ApiResponse>(), results)
    }
}
