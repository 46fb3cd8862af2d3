package com.vk.auth

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import org.robolectric.RuntimeEnvironment
import api.ApiResponse
import app.auth2.AccountManager
import app.auth2.AuthLib
import app.auth2.AuthListener
import app.auth2.AuthMethod
import app.auth2.AuthPhoneResult
import app.auth2.PayCheckoutHandler
import auth.data.ValidationScreenData
import authflow.ValidatePhoneData
import authui.R
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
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
    private val results = mutableListOf<ApiResponse>()
    private val listener = object : AuthListener {
        override fun onAuthResult(authResult: ApiResponse) {
            results += authResult
        }
    }

    @Before
    fun setUp() {
        AuthTestKit.start()
        AuthLib.addCallback(listener)
    }

    @After
    fun tearDown() {
        AuthLib.removeCallback(listener)
        RxAndroidPlugins.reset()
    }

    /** J19: the phone code the server sent is typed on the code screen; the confirmed phone signs its user in. */
    @Test
    fun phoneCodeSignsInTheUserOfThePhone() {
        val phone = "79001234567"
        val userId = server.addUser("Ivan", "Orlov", phone = phone)
        val info = superappApi.auth.validatePhone(null, phone, false, false).blockingFirst()
        val data = ValidatePhoneData(
            false,
            ValidationScreenData.PhoneValidationData(phone, "+7 900 ***-**-67", info.sid, response = info),
            info.sid,
            null,
            AuthPhoneResult(AuthMethod.BY_PHONE)
        )
        val intent = DefaultAuthActivity.putData(Intent(RuntimeEnvironment.getApplication(), DefaultAuthActivity::class.java), data)

        val controller = Robolectric.buildActivity(DefaultAuthActivity::class.java, intent).setup()
        controller.get().findViewById<EditText>(R.id.code_edit_text).setText(server.lastCode(phone))
        controller.get().findViewById<android.view.View>(R.id.continue_btn).performClick()
        AuthTestKit.waitFor { results.isNotEmpty() }

        assertEquals(AuthTestKit.lastError(), listOf(userId), results.map { it.userId.value })
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
    }
}
