package com.vk.auth.ui.migration

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener2
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import com.vk.auth.AuthTestKit
import com.vk.auth.main.VkCustomAuthActivity
import com.vk.auth.ui.fastlogin.VkFastLoginView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J25: the migration sheet and the custom auth activity with their fast-login card. */
@RunWith(RobolectricTestRunner::class)
class MigrationJobsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AuthTestKit.start()
        val icon = ColorDrawable()
        AccountManager.init(PayCheckoutHandler.Builder(app).setClientUiInfo(ClientUiInfo(icon, icon, "Host"), false).build())
    }

    @After
    fun tearDown() = AccountManager.getMigrationState().setSkipped(false)

    private fun loginButton(card: VkFastLoginView): Button =
        (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<Button>().first()

    /** The sheet offers the host's account; passing on it is remembered, so it is not shown again unless forced. */
    @Test
    fun j25_migrationSheetRemembersTheSkip() {
        val fm = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        val sheet = VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().show(fm, "migration")!!
        shadowOf(Looper.getMainLooper()).idle()
        val view = sheet.requireView()
        assertEquals(app.getString(resources.R.string.migration_title, "Host"), view.findViewById<TextView>(resources.R.id.title).text.toString())

        loginButton(view.findViewById(resources.R.id.fast_login_view)).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, AccountManager.getMigrationState().isSkipped())
        assertNull(VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().show(fm, "again"))
        assertNotNull(VkMigrationScreenBottomSheetFragment.ValidationLauncherBuilder().setForceShow(true).show(fm, "forced"))
    }

    /** The host's custom auth screen: its header, the other-account way on request; the fast login tells the listeners and closes it. */
    @Test
    fun customAuthActivityStartsTheLoginAndCloses() {
        val started = mutableListOf<Unit>()
        val listener = object : AuthListener2 {
            override fun onLoginStarted() {
                started += Unit
            }
        }
        AuthLib.addCallback(listener)
        try {
            val intent = Intent(app, VkCustomAuthActivity::class.java)
                .putExtra("extra_header_text", "Sign in to Host").putExtra("extra_alt_auth_boolean", true)
            val activity = Robolectric.buildActivity(VkCustomAuthActivity::class.java, intent).setup().get()
            val card = activity.findViewById<VkFastLoginView>(resources.R.id.fast_login_view)
            val texts = (0 until card.childCount).map { card.getChildAt(it) }.filterIsInstance<TextView>()
            assertEquals(true, texts.any { it.visibility == View.VISIBLE && it.text == app.getString(resources.R.string.vk_auth_use_another_account) })

            loginButton(card).performClick()

            assertEquals(1, started.size)
            assertEquals(true, activity.isFinishing)
        } finally {
            AuthLib.removeCallback(listener)
        }
    }
}
