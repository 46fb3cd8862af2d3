package phone.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import app.auth2.AuthLib
import app.auth2.AuthView
import authlib.AuthLibBridge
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
        // The validation's answer may go on to the libverify check, which the host provides.
        AuthLibBridge.libverifyControllerProvider = object : phoneverify.LibverifyControllerProvider {
            override fun createAuthFlow(context: android.content.Context, verificationKey: String): Any = verificationKey
        }
        controller = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup()
        host.presenterHolder().current().onProfileChosen(ProfileInfo("Lev", "Orr", false, null, phone, false, true), phone, "")
        idle()
    }

    @After
    fun tearDown() {
        controller.destroy()
        AuthLibBridge.libverifyControllerProvider = null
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
        // The phone entry screen reads the host's auth model.
        AuthLibBridge.setAuthModel(java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AuthView::class.java)) { _, _, _ -> null } as AuthView)
        AuthLib.signUpDataHolder.setPhone(phone)
        try {
            click(ResStrings.unavailable_account_negative)
        } finally {
            AuthLibBridge.setAuthModel(null)
        }

        assertEquals(null, AuthLib.signUpDataHolder.phone)
        assertTrue(host.supportFragmentManager.findFragmentByTag("ENTER_PHONE") is xk.PhoneFragment)
    }
}
