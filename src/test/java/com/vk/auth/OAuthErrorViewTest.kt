/*
 * Starts an ESIA sign-in through the launcher and builds the auth activity from the intent that
 * the launcher started. It then waits for that activity to open the ESIA page for a result, and
 * answers that page with a cancelled result. The test checks that the network error text is shown
 * and that the activity finishes. setUp runs the shared kit start, and tearDown resets the
 * RxAndroid hooks.
 */
package com.vk.auth

import android.app.Activity
import android.content.Intent
import com.vk.auth.oauth.esia.VkEsiaOauthManager
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import oauth.OAuthService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import res.ResStrings

/** A failed outside sign-in reaches the auth activity: it shows the error and ends instead of staying blank. */
@RunWith(RobolectricTestRunner::class)
class OAuthErrorViewTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AuthTestKit.start()
    }

    @After
    fun tearDown() {
        RxAndroidPlugins.reset()
    }

    @Test
    fun esiaPageErrorIsShownAndEndsTheActivity() {
        // What earlier tests' answers started is not this test's.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Each nextStartedActivity call takes one entry off the queue, so emptying it here makes
        // the next read return the activity that this test's authenticate call starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        il.IdentityState.oAuthLauncher().authenticate(OAuthService.ESIA, app, null)
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        var page: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // nextStartedActivityForResult takes the entry off the queue, so the elvis keeps the first
        // match and a later poll can't replace it with null.
        AuthTestKit.waitFor { page = page ?: shadowOf(activity).nextStartedActivityForResult?.takeIf { it.requestCode == VkEsiaOauthManager.REQUEST_CODE }; page != null }

        // A cancelled result with an empty Intent is the failure path whose error text is checked
        // below.
        shadowOf(activity).receiveResult(page!!.intent, Activity.RESULT_CANCELED, Intent())
        AuthTestKit.waitFor { activity.isFinishing }

        assertEquals(app.getString(ResStrings.vk_common_network_error), AuthTestKit.lastError())
        assertTrue(activity.isFinishing)
        assertEquals(VkEsiaOauthManager.REQUEST_CODE, page!!.requestCode)
    }
}
