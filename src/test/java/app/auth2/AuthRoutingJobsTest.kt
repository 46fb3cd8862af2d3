package app.auth2

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.EditText
import app.auth.token.PasswordLoginData
import auth.ui.AuthWebViewFragment
import authui.R
import com.vk.auth.AuthTestKit
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity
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

/** J23: an auth error's follow-up screen, routed by AuthLauncher through the auth activity's VkAuthRouter. */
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

    @After
    fun tearDown() = RxAndroidPlugins.reset()

    @Test
    fun j23_blockedAccountsSignInOpensTheBanPage() {
        val login = "lev@mail.localhost"
        val userId = server.addUser("Lev", "Gromov", email = login, password = "pass-23")
        server.banUser(userId, "Fraud")
        VkAskPasswordActivity.launch(app, PasswordLoginData(login))
        val activity = Robolectric.buildActivity(VkAskPasswordActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.supportFragmentManager.findFragmentByTag("ASK_PASSWORD")!!.requireView()
        val field = screen.findViewById<VkAuthPasswordView>(R.id.password_container)
        (0 until field.childCount).map { field.getChildAt(it) }.filterIsInstance<EditText>().first().setText("pass-23")
        screen.findViewById<android.view.View>(R.id.next).performClick()
        AuthTestKit.waitFor { activity.supportFragmentManager.findFragmentByTag("BANNED") != null }

        val page = activity.supportFragmentManager.findFragmentByTag("BANNED") as AuthWebViewFragment
        assertEquals("Fraud", page.requireArguments().getParcelable<BanInfo>("ban_info")!!.message)
    }

    /** Opened to close rather than ask for a phone ("disableEnterPhone"), the kit's auth activity finishes at the phone step. */
    @Test
    fun phoneStepWithoutProviderDataFinishesWhenAsked() {
        fun open(disable: Boolean): com.vk.auth.main.VkClientAuthActivity {
            val intent = android.content.Intent(app, com.vk.auth.main.VkClientAuthActivity::class.java).putExtra("disableEnterPhone", disable)
            com.vk.auth.DefaultAuthActivity.putScreenToOpen(intent, auth.flow2.ScreenToOpen.Secondary)
            return Robolectric.buildActivity(com.vk.auth.main.VkClientAuthActivity::class.java, intent).setup().get()
                .also { shadowOf(Looper.getMainLooper()).idle() }
        }

        assertEquals(true, open(true).isFinishing)
        val shown = open(false)
        assertEquals(false, shown.isFinishing)
        org.junit.Assert.assertNotNull(shown.supportFragmentManager.findFragmentByTag("ENTER_PHONE"))
    }
}
