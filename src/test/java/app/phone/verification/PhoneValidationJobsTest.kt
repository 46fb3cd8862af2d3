/*
 * Exercises PhoneValidationManager against AuthTestKit's server. setUp starts the kit, installs
 * BanInfoActions as the router and registers an AuthLib listener that counts onNext calls in
 * reported and collects onFailure reasons in exits. signIn(phone) adds a user, sets API
 * credentials and installs an auth bridge proxy that hands out the token, says a token exists and
 * records logout reasons. Tests start a check with verifyUserPhoneWithAuth or
 * verifyUserPhoneWithInfo, keep each returned Disposable in sessions, then drive sheets and
 * screens found by fragment tag. tearDown disposes the sessions, removes the listener, clears
 * credentials and resets RxAndroidPlugins.
 */
package app.phone.verification

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.access.proxy
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.browser.actions.BanInfoActions
import app.core.ApiConfig
import app.webapp.AuthData
import auth.ValidatePhoneCheckResponse
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import app.phoneverification.PhoneVerificationFragment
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
import superapp.bridge.AuthBlockReason
import superapp.bridge.ServiceLocator
import superapp.bridge.VkConnectAuthBridge

/** The phone of a signed-in user is confirmed through PhoneValidationManager, its presenter and the auth host's router. */
@RunWith(RobolectricTestRunner::class)
class PhoneValidationJobsTest {

    /**
     * The kit's server; lastCode(phone) gives the last code sent to a number, or null if none was
     * sent.
     */
    private val server = AuthTestKit.server
    private val exits = mutableListOf<AuthExitReason>()
    private val logouts = mutableListOf<AuthBlockReason>()
    private val sessions = mutableListOf<io.reactivex.rxjava3.disposables.Disposable>()
    /**
     * Counts onNext calls; the confirming tests expect exactly one.
     */
    private var reported = 0
    private val listener = object : AuthListener {
        override fun onFailure(reason: AuthExitReason) {
            exits += reason
        }

        override fun onNext() {
            reported++
        }
    }

    @Before
    fun setUp() {
        AuthTestKit.start()
        ServiceLocator.setUiRouter(BanInfoActions())
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        // Sessions are disposed first so no flow from this test keeps running into the next.
        sessions.forEach { it.dispose() }
        AuthLib.removeCallback(listener)
        ApiConfig.setCredentials(null, null)
        RxAndroidPlugins.reset()
    }

    private fun signIn(phone: String?): Long {
        // A null phone gives a user with no phone on the server.
        val userId = server.addUser("Petr", "Lund", phone = phone)
        val token = server.issueToken(userId)
        ApiConfig.setCredentials(token, null)
        // getAuth returns this user's token and id, hasAuthToken is always true, logout records
        // its reason and returns null, and every other method returns null.
        ServiceLocator.setAuth(proxy<VkConnectAuthBridge> { m, args ->
            when (m.name) {
                "getAuth" -> AuthData(token, userId, null)
                "hasAuthToken" -> true
                "logout" -> logouts.add(args[0] as AuthBlockReason).let { null }
                else -> null
            }
        })
        return userId
    }

    /**
     * Each call builds a new auth activity brought up to the resumed state.
     */
    private fun authHost() = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get()

    /** A phone check started from a host's own screen (no auth activity): its session and the auth activity it opens. */
    private fun checkFromAHostScreen(): Pair<io.reactivex.rxjava3.disposables.Disposable, org.robolectric.android.controller.ActivityController<DefaultAuthActivity>> {
        // A plain AppCompatActivity rather than an auth activity, so the manager has to start an
        // auth activity itself.
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val session = PhoneValidationManager().verifyUserPhoneWithAuth(host, isAuth = false, showPhone = true)
        sessions += session
        // waitFor returns whether the condition held; the kit's last error is the failure message.
        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { shadowOf(host).peekNextStartedActivity() != null })
        // The auth activity is built from the intent the host started, and its controller is
        // returned so tests can drive its lifecycle.
        return session to Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun sheet(host: DefaultAuthActivity, tag: String): DialogFragment? {
        // Idling first commits pending fragment transactions, so a just-shown sheet can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        return host.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment
    }

    /**
     * Searches the dialog's view tree depth first for a Button whose text equals the given string
     * resource; the !! fails when no such button exists.
     */
    private fun DialogFragment.button(text: Int): Button {
        val label = requireContext().getString(text)
        fun find(v: android.view.View): Button? = when (v) {
            is Button -> v.takeIf { it.text == label }
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(dialog!!.window!!.decorView)!!
    }

    @Test
    fun phoneCheckFromTheHostsActivitySendsTheCodeAndItsCodeStepReportsTheConfirmedPhone() {
        // This phone and the open activity's phone differ only in the last digits, so codes for
        // the two cannot be confused.
        val phone = "79007770011"
        signIn(phone)
        // an auth activity left open at a sign-up's code step
        val open = authHost().also { it.presenterHolder().current().openEnterCode(auth.data.ValidationScreenData.PhoneValidationData("79007770012", "+7 900 ***-**-12", "sid-open")) }

        val (session, controller) = checkFromAHostScreen()
        val auth = controller.get()

        val screen = auth.supportFragmentManager.findFragmentByTag("VALIDATE") as PhoneVerificationFragment
        // The code entered is the last one the server sent to this phone, so the check must have
        // sent one.
        screen.requireView().findViewById<android.widget.EditText>(authui.R.id.code_edit_text).setText(server.lastCode(phone))
        screen.requireView().findViewById<android.view.View>(authui.R.id.continue_btn).performClick()
        AuthTestKit.waitFor { reported > 0 }

        // After waiting for any onNext, exactly one must have arrived.
        assertEquals(AuthTestKit.lastError(), 1, reported)
        assertEquals(emptyList<AuthExitReason>(), exits)
        // Success finishes the check's auth activity and disposes the check's session.
        assertTrue(auth.isFinishing)
        assertTrue(session.isDisposed)
        // the check's confirmation closes no code step of the other auth activity
        assertTrue(open.supportFragmentManager.findFragmentById(res.R.id.fragment_container) is PhoneVerificationFragment)
    }

    /** Back on the code step that the check's auth activity opened with ends that activity as a cancel, and with it the check. */
    @Test
    fun backOnTheChecksFirstCodeStepEndsTheActivityAndTheCheck() {
        signIn("79007770088")
        val (session, auth) = checkFromAHostScreen()

        // Back is sent through the dispatcher while the first code step is showing.
        auth.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(auth.get().isFinishing)
        // The lifecycle is driven to destroy so the exit reason is delivered.
        auth.pause().stop().destroy()

        assertEquals(listOf(AuthExitReason.CANCEL_ROUTER), exits)
        assertTrue(session.isDisposed)
    }

    @Test
    fun aUserWithoutAPhoneEntersOneWhoseCodeConfirmsItInTheChecksSession() {
        signIn(null)
        val host = authHost()

        // With no phone on record and showPhone false, the phone entry screen opens inside this
        // host activity.
        sessions += PhoneValidationManager().verifyUserPhoneWithAuth(host, isAuth = false, showPhone = false)
        assertTrue(AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("ENTER_PHONE") != null })
        host.findViewById<android.widget.EditText>(res.R.id.vk_auth_login_field).setText("79007770077")
        host.findViewById<android.view.View>(res.R.id.continue_btn).performClick()

        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("VALIDATE") is PhoneVerificationFragment })
        // The code typed is the last one sent to the number entered on the previous screen.
        host.findViewById<android.widget.EditText>(authui.R.id.code_edit_text).setText(server.lastCode("79007770077"))
        host.findViewById<android.view.View>(authui.R.id.continue_btn).performClick()

        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { reported == 1 })
        // the confirmed code step of the check run in this open auth activity closes
        assertTrue(AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("VALIDATE") == null })
    }

    @Test
    fun withoutASessionTheFlowEndsLoggedOutForEveryListener() {
        // No signIn here: only hasAuthToken answers, with false, and every other method returns
        // null.
        ServiceLocator.setAuth(proxy<VkConnectAuthBridge> { m, _ -> if (m.name == "hasAuthToken") false else null })
        val host = authHost()

        sessions += PhoneValidationManager().verifyUserPhoneWithAuth(host, isAuth = false, showPhone = true)

        // Checked right after the call with no wait, so the logged-out exit is reported while the
        // call runs.
        assertEquals(listOf(AuthExitReason.LOGGED_OUT), exits)
    }

    @Test
    fun cancellingTheConfirmationSheetReportsCancelToTheAuthLibListeners() {
        signIn("79007770022")
        val host = authHost()
        // In these tests resend = true leads to the optional sheet and resend = false to the
        // required one.
        val info = VerificationInfo.MaskedResendVerification("+7 900 ***-**-22", "sid1", resend = true)

        sessions += PhoneValidationManager().verifyUserPhoneWithInfo(host, info, startAuth = false)
        // Canceling the dialog itself, not pressing a button, gives CANCEL.
        sheet(host, "optionalConfirmation")!!.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(AuthExitReason.CANCEL), exits)
    }

    @Test
    fun decliningARequiredConfirmationLogsOutAndReportsLogout() {
        signIn("79007770033")
        val host = authHost()
        val info = VerificationInfo.MaskedResendVerification("+7 900 ***-**-33", "sid2", resend = false)

        sessions += PhoneValidationManager().verifyUserPhoneWithInfo(host, info, startAuth = false)
        // The required sheet's negative button logs the user out with PHONE_VALIDATION_DECLINED
        // and reports LOGOUT.
        sheet(host, "requiredConfirmation")!!.button(res.ResStrings.validation_negative_required).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(AuthBlockReason.PHONE_VALIDATION_DECLINED), logouts)
        assertEquals(listOf(AuthExitReason.LOGOUT), exits)
    }

    /** "Use another number" opens the phone entry in the check's session and sends no code; "Yes, confirm" sends the code to the known number. */
    @Test
    fun anotherNumberOpensThePhoneEntryAndYesConfirmSendsTheCodeToTheKnownNumber() {
        val phone = "79007770066"
        signIn(phone)
        val host = authHost()
        // A real check for this user supplies the mask and sid, so "Yes, confirm" can send a code
        // to the known number.
        val check = AuthTestKit.await(ServiceLocator.getSuperappApi().auth().validatePhoneCheck(false, null).toObservable())
        val info = VerificationInfo.MaskedResendVerification(check.phoneMask, check.sid, resend = true)

        sessions += PhoneValidationManager().verifyUserPhoneWithInfo(host, info, startAuth = false)
        sheet(host, "optionalConfirmation")!!.button(res.ResStrings.validation_neutral).performClick()
        assertTrue(AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("ENTER_PHONE") != null })
        // No code has been sent to the known number after "Use another number".
        assertEquals(null, server.lastCode(phone))

        // A second check with the same info is started after the first led to the phone entry.
        sessions += PhoneValidationManager().verifyUserPhoneWithInfo(host, info, startAuth = false)
        sheet(host, "optionalConfirmation")!!.button(res.ResStrings.validation_positive).performClick()
        AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("VALIDATE") != null }

        assertTrue(host.supportFragmentManager.findFragmentByTag("VALIDATE") is PhoneVerificationFragment)
        assertTrue(server.lastCode(phone) != null)
        assertEquals(emptyList<AuthExitReason>(), exits)
    }

    @Test
    fun decliningAnOptionalConfirmationOnlyPostponesIt() {
        signIn("79007770044")
        val host = authHost()
        val info = VerificationInfo.MaskedResendVerification("+7 900 ***-**-44", "sid3", resend = true)

        sessions += PhoneValidationManager().verifyUserPhoneWithInfo(host, info, startAuth = false)
        // The optional sheet's negative button logs nobody out and reports LATER.
        sheet(host, "optionalConfirmation")!!.button(res.ResStrings.validation_negative_optional).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<AuthBlockReason>(), logouts)
        assertEquals(listOf(AuthExitReason.LATER), exits)
    }

    @Test
    fun aCheckEndingWithoutCodeShowsTheResultDialogOnlyToAFlowThatFinishesOnSuccess() {
        signIn("79007770055")
        // The links bridge answers null to every call.
        ServiceLocator.setLinksBridge(proxy<superapp.bridge.ErrorInfo> { _, _ -> null })
        val host = authHost()

        // With startAuth false the check is already disposed on return and no dialog is shown.
        val quiet = PhoneValidationManager().verifyUserPhoneWithInfo(host, VerificationInfo.FlagVerification(), startAuth = false)
        assertTrue(quiet.isDisposed)
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog())

        // With startAuth true the check is disposed as well, but a dialog with the result message
        // appears.
        val shown = PhoneValidationManager().verifyUserPhoneWithInfo(host, VerificationInfo.FlagVerification(), startAuth = true)
        assertTrue(shown.isDisposed)
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(host.getString(resources.DialogStrings.resultDialogMessage), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun checkStatusesMapToTheirVerificationKinds() {
        // Builds a response with the given status and a fixed mask and sid, so only the status
        // differs between cases.
        fun kind(status: Int) = VerificationInfo.fromResponse(ValidatePhoneCheckResponse(status, "+7 ***", "s"))
        assertTrue(kind(0) is VerificationInfo.SidVerification)
        assertTrue(kind(1) is VerificationInfo.MaskedSidVerification)
        // Statuses 2 and 3 give the same kind and differ only in the resend flag.
        assertEquals(false, (kind(2) as VerificationInfo.MaskedResendVerification).resend)
        assertEquals(true, (kind(3) as VerificationInfo.MaskedResendVerification).resend)
        assertTrue(kind(4) is VerificationInfo.FlagVerification)
        // Identity comparison shows status 5 yields the shared UNKNOWN constant itself.
        assertTrue(kind(5) === VerificationInfo.UnknownVerification.UNKNOWN)
    }
}
