/*
 * Drives DefaultAuthActivity into the unavailable-account sheet and checks both of the sheet's
 * choices. setUp starts the kit signed out and builds a new auth activity for each test; tearDown
 * destroys the activity and resets both Rx plugin hooks. Helpers find the sheet's buttons by their
 * visible text and type the server's last code for the phone into the code screen's cells.
 */
package phone.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.auth2.AuthLib
import auth.ProfileInfo
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import app.phoneverification.PhoneVerificationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.ResStrings

/** The "account unavailable" sheet the auth host's router shows for a phone linked to an unavailable account. */
@RunWith(RobolectricTestRunner::class)
class UnavailableAccountJobsTest {

    /**
     * The phone shared by both tests; lastCode looks up the server's codes by this exact string.
     */
    private val phone = "79001230099"
    private lateinit var controller: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>
    /**
     * Read through the controller on each use, so it is only valid after setUp has built the
     * activity.
     */
    private val host get() = controller.get()

    @Before
    fun setUp() {
        AuthTestKit.start()
        app.core.ApiConfig.setCredentials(null, null)
        controller = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.destroy()
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(text: Int) {
        // The sheet is a DialogFragment found by its "UnavailableAccount" tag; the cast throws if
        // it is not showing.
        val sheet = host.supportFragmentManager.findFragmentByTag("UnavailableAccount") as DialogFragment
        val label = host.getString(text)
        // Depth-first search of the dialog's view tree for the first Button whose text equals the
        // label; it returns null if none matches, and then the !! below throws.
        fun find(v: View): Button? = (v as? Button)?.takeIf { it.text == label }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(sheet.dialog!!.window!!.decorView)!!.performClick()
        // Idling runs the click's posted work before the caller checks what it did.
        idle()
    }

    /** Waits for a code screen other than [last] and types the phone's code into its cells. */
    private fun typeCode(last: Any?): Any {
        // A new code screen has the same tag, so the wait also demands a different instance from
        // the one typed into last.
        AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("VALIDATE").let { it is PhoneVerificationFragment && it !== last } }
        val screen = host.supportFragmentManager.findFragmentByTag("VALIDATE") as PhoneVerificationFragment
        val cells = screen.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(res.R.id.recycler)
        // Each character of the phone's last code goes into the cell at its index.
        AuthTestKit.server.lastCode(phone)!!.forEachIndexed { i, c -> (cells.getChildAt(i) as android.widget.EditText).setText(c.toString()) }
        return screen
    }

    @Test
    fun aNewPhoneOfAnUnavailableAccountOffersTheSheetAndUsingItGoesOnWithTheSignUp() {
        // The phone belongs to a deactivated user, which is why the sheet appears after the code
        // is entered.
        AuthTestKit.server.deactivateUser(AuthTestKit.server.addUser("Lev", "Orr", phone = phone))
        host.presenterHolder().current().openLogin(false)
        idle()
        host.findViewById<android.widget.EditText>(res.R.id.vk_auth_login_field).setText("+$phone")
        host.findViewById<View>(res.R.id.continue_btn).performClick()
        val first = typeCode(null)
        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("UnavailableAccount") != null })

        // Using the account restarts validation, so a second code screen must be filled in before
        // the name step appears.
        click(ResStrings.unavailable_account_positive)
        typeCode(first)

        assertTrue(AuthTestKit.lastError(), AuthTestKit.waitFor { host.supportFragmentManager.findFragmentByTag("ENTER_NAME") != null })
    }

    @Test
    fun theOtherChoiceForgetsThePhoneAndRestartsAtPhoneEntry() {
        // Choosing a profile that has this phone opens the sheet directly, without the login
        // steps.
        host.presenterHolder().current().onProfileChosen(ProfileInfo("Lev", "Orr", false, null, phone, false, true), phone, "phone")
        idle()
        // The phone is stored only after the sheet opens, so the check below shows the negative
        // choice clearing it.
        AuthLib.signUpDataHolder.setPhone(phone)
        click(ResStrings.unavailable_account_negative)

        assertEquals(null, AuthLib.signUpDataHolder.phone)
        assertTrue(host.supportFragmentManager.findFragmentByTag("ENTER_PHONE") is xk.PhoneFragment)
    }
}
