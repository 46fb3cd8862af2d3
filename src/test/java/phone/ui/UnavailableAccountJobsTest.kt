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
import io.reactivex.rxjava3.schedulers.TestScheduler
import km.ValidateFragment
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

/** J29: the "account unavailable" sheet the auth host's router shows for a chosen profile. */
@RunWith(RobolectricTestRunner::class)
class UnavailableAccountJobsTest {

    private val phone = "79001230099"
    private lateinit var controller: org.robolectric.android.controller.ActivityController<DefaultAuthActivity>
    private val host get() = controller.get()

    @Before
    fun setUp() {
        AuthTestKit.start()
        controller = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        host.presenterHolder().current().onProfileChosen(ProfileInfo("Lev", "Orr", false, null, phone, false, true), phone, "")
        idle()
    }

    @After
    fun tearDown() {
        controller.destroy()
        RxAndroidPlugins.reset()
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(text: Int) {
        val sheet = host.supportFragmentManager.findFragmentByTag("UnavailableAccount") as DialogFragment
        val label = host.getString(text)
        fun find(v: View): Button? = (v as? Button)?.takeIf { it.text == label }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(sheet.dialog!!.window!!.decorView)!!.performClick()
        idle()
    }

    @Test
    fun j29_enteringTheChosenPhoneOpensItsValidation() {
        // The validation's code request waits: its answer would open the next step during the click's idle, or later.
        RxJavaPlugins.setIoSchedulerHandler { TestScheduler() }
        click(ResStrings.unavailable_account_positive)

        assertNull(host.supportFragmentManager.findFragmentByTag("UnavailableAccount"))
        assertTrue(host.supportFragmentManager.findFragmentByTag("VALIDATE") is ValidateFragment)
    }

    @Test
    fun theOtherChoiceForgetsThePhoneAndRestartsAtPhoneEntry() {
        AuthLib.signUpDataHolder.setPhone(phone)
        click(ResStrings.unavailable_account_negative)

        assertEquals(null, AuthLib.signUpDataHolder.phone)
        assertTrue(host.supportFragmentManager.findFragmentByTag("ENTER_PHONE") is xk.PhoneFragment)
    }
}
