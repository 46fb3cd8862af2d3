/*
 * Checks the start screen of DefaultAuthActivity: which sign-in provider buttons appear for the
 * server's provider toggle, where a provider button leads, and that sign-up opens the phone
 * screen. setToggle changes the toggle on the test server, syncs it and waits until the kit holds
 * the new value. Each startScreen call builds a fresh activity, which then reads that value.
 * Analytics gets a proxy so screen events go nowhere, and the toggle is turned off after each
 * test.
 */
package auth.method

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import authui.R
import com.vk.auth.AuthTestKit
import com.vk.auth.DefaultAuthActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import mv.FeatureToggles
import oauth.OAuthService
import oauth.VkOAuthRouterInfo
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
import storage.StorageInitializer
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappEventsBridge
import java.lang.reflect.Proxy
import xk.PhoneFragment

/** The auth host's start screen: the providers the toggles offer, sign-up and log-in. */
@RunWith(RobolectricTestRunner::class)
class ChooseMethodJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val toggle = FeatureToggles.Feature.FEATURE_OAUTH_TOGGLE

    @Before
    fun setUp() {
        AuthTestKit.start()
        StorageInitializer.init(app)
        // Every call on this analytics object returns null, so the screen's events are dropped.
        ServiceLocator.setAnalytics(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SuperappEventsBridge::class.java)) { _, _, _ -> null } as SuperappEventsBridge)
    }

    @After
    fun tearDown() {
        setToggle(null)
        RxAndroidPlugins.reset()
    }

    /** The server's toggle with [value] (null turns it off), stored by the kit as its start does. */
    private fun setToggle(value: String?) {
        // The toggle is enabled exactly when a value is given. The value lists the providers,
        // separated by commas.
        AuthTestKit.server.setToggle(toggle.key, value != null, value)
        FeatureToggles.getInstance().syncToggles()
        // Syncing runs off the test thread, so the test waits until the stored value matches.
        AuthTestKit.waitFor { FeatureToggles.getInstance().getToggle(toggle)?.getValue() == value }
    }

    /**
     * The last activity built, kept so a test can look for the fragments it opened.
     */
    private var activity: DefaultAuthActivity? = null

    private fun startScreen(): View {
        val activity = Robolectric.buildActivity(DefaultAuthActivity::class.java).setup().get().also { activity = it }
        // Idles so the start fragment, tagged START, has been added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag("START")!!.requireView()
    }

    private fun providerButtons(screen: View): List<View> {
        val container = screen.findViewById<ViewGroup>(R.id.oauth_container)
        // A hidden container counts as no buttons, even if it still has children.
        if (container.visibility != View.VISIBLE) return emptyList()
        val row = container.findViewById<ViewGroup>(R.id.oauth_container_layout_container)
        return (0 until row.childCount).map { row.getChildAt(it) }
    }

    /** The start screen offers the toggled provider, whose button starts its sign-in; sign-up opens the entry screen. */
    @Test
    fun startScreenOffersProviderAndSignUp() {
        setToggle("esia")
        val screen = startScreen()

        providerButtons(screen).single().performClick()
        val started = shadowOf(app).nextStartedActivity
        // The started activity carries router info naming the provider its button belongs to.
        assertEquals(OAuthService.ESIA, started.getParcelableExtra<VkOAuthRouterInfo>("vk_auth_router_info")!!.oAuthService)

        screen.findViewById<View>(R.id.sign_up_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Sign-up adds a PhoneFragment to the same activity instead of starting a new one.
        assertNotNull(activity!!.supportFragmentManager.fragments.firstOrNull { it is PhoneFragment })
    }

    /** Without the toggle no provider is offered; Facebook listed in the toggle is not offered when no Facebook app is installed. */
    @Test
    fun providersOnlyWhenToggledAndPresent() {
        setToggle(null)
        assertEquals(0, providerButtons(startScreen()).size)

        setToggle("facebook,esia")
        // Of the two listed providers only esia is offered, because the other one needs its app
        // installed. Listed alone, that provider gives no buttons.
        assertEquals(1, providerButtons(startScreen()).size)
        setToggle("facebook")
        assertEquals(0, providerButtons(startScreen()).size)
    }
}
