/*
 * Drives VkExtendTokenManager's password prompts end to end against AuthTestKit's server.
 * requestToken runs the blocking requestAccessToken on a worker thread, waits for the ask-password
 * activity it starts, and builds that activity from the captured intent. enterPassword types into
 * the shown screen and presses next. Each test then closes the activity and waits for the answer:
 * a plain token, null, or a callback with an extended silent token. setUp must start the kit and
 * initialise AccountManager before any request.
 */
package app.auth.token

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.auth2.AccountManager
import app.core.ApiConfig
import app.auth2.ClientUiInfo
import app.auth2.PayCheckoutHandler
import app.auth2.VkExtendTokenManager
import com.vk.auth.AuthTestKit
import com.vk.auth.ui.VkAuthPasswordView
import com.vk.auth.ui.password.askpassword.VkAskPasswordActivity
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.thread

/** A password asked for to extend a token, through the ask-password activity the manager opens. */
@RunWith(RobolectricTestRunner::class)
class TokenJobsTest {

    private val server = AuthTestKit.server
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AuthTestKit.start()
        // The host's image bridge (SuperappKitInitializer registers the kit's own): the password views show avatars.
        superapp.bridge.ServiceLocator.setUiImage(superapp.bridge.DefaultPaymentsUi)
        // The host's name and icon, as VkidAuthLauncher gives them.
        val icon = android.graphics.drawable.ColorDrawable()
        AccountManager.init(PayCheckoutHandler.Builder(app).setClientUiInfo(ClientUiInfo(icon, icon, "Host"), false).build())
    }

    @After
    fun tearDown() = RxAndroidPlugins.reset()

    /** Runs requestAccessToken (it blocks) off the main thread; returns its answer holder and the activity it opened. */
    private fun requestToken(token: String, hash: String): Pair<AtomicReference<Any?>, ActivityController<VkAskPasswordActivity>> {
        // Unit marks "no answer yet", because null is itself a possible answer, as the
        // wrong-password test shows.
        val answer = AtomicReference<Any?>(Unit)
        thread { answer.set(VkExtendTokenManager.requestAccessToken(app, token, hash)) }
        var started: android.content.Intent? = null
        // Robolectric records started activities without launching them, so the intent is polled
        // for and the activity is built from it below.
        AuthTestKit.waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return answer to Robolectric.buildActivity(VkAskPasswordActivity::class.java, started!!).setup()
    }

    private fun enterPassword(activity: FragmentActivity, password: String): android.view.View {
        // Runs pending main-thread work so the ASK_PASSWORD fragment is attached before its view
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.supportFragmentManager.findFragmentByTag("ASK_PASSWORD")!!.requireView()
        // The field is a container; the text goes into its first EditText child.
        val field = screen.findViewById<VkAuthPasswordView>(authui.R.id.password_container)
        (0 until field.childCount).map { field.getChildAt(it) }.filterIsInstance<EditText>().first().setText(password)
        screen.findViewById<android.view.View>(authui.R.id.next).performClick()
        return screen
    }

    /** With another user signed in, the prompt names the partial token's user; the password extends that token. */
    @Test
    fun passwordExtendsThePartialTokenAtTheOAuthHost() {
        val userId = server.addUser("Anna", "Pavlova", phone = "79001110011", password = "river-7")
        // Another user's credentials are set, so the prompt has to name the partial token's user
        // rather than the signed-in one.
        ApiConfig.setCredentials(server.issueToken(server.addUser("Greta", "Holm")), null)
        val partial = server.issueToken(userId)
        val (answer, controller) = requestToken(partial, server.issueExchangeToken(userId))
        // Re-read on each call because the fragment and its views appear later; until then the
        // null chain gives the string "null".
        val name = { controller.get().supportFragmentManager.findFragmentByTag("ASK_PASSWORD")?.view?.findViewById<TextView>(mk.ResourceIds.name)?.text.toString() }
        AuthTestKit.waitFor { name() == "Anna Pavlova" }
        // Credentials are cleared and the name is checked again, so the shown name must stay once
        // it has loaded.
        ApiConfig.setCredentials(null, null)
        assertEquals("Anna Pavlova", name())

        enterPassword(controller.get(), "river-7")
        // The activity closes 150 ms after the answer.
        AuthTestKit.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)).let { controller.get().isFinishing } }
        controller.pause().stop().destroy()
        AuthTestKit.waitFor { answer.get() != Unit }

        // The cast fails the test if any other result type comes back.
        val result = answer.get() as VkExtendTokenManager.AccessTokenResult.PlainToken
        assertNotEquals(partial, result.accessToken)
        assertEquals(true, result.accessToken.isNotBlank())
    }

    /** A wrong password keeps the screen open with the wrong-password text; closing it then answers no token. */
    @Test
    fun wrongPasswordIsShownAndClosingAnswersNoToken() {
        val userId = server.addUser("Oleg", "Sokolov", password = "right-1")
        val (answer, controller) = requestToken(server.issueToken(userId), server.issueExchangeToken(userId))

        val screen = enterPassword(controller.get(), "wrong-1")
        val error = screen.findViewById<TextView>(authui.R.id.error_view)
        AuthTestKit.waitFor { error.text.isNotEmpty() }
        // The text must equal the library's wrong-password string resource.
        assertEquals(app.getString(authui.R.string.ask_password_wrong_pass), error.text.toString())

        // Closing after only a wrong password ends the request with null.
        controller.pause().stop().destroy()
        AuthTestKit.waitFor { answer.get() != Unit }
        assertNull(answer.get())
    }

    /**
     * The silent account's password prompt (requestPassword): a wrong password gets its text; the providers' tokens
     * go with their own uuids, so the extended token handed to the callback names the provider of the same user.
     */
    @Test
    fun silentTokenIsExtendedWithTheProvidersOfItsUser() {
        val userId = server.addUser("Nina", "Zueva", password = "silent-11")
        val otherId = server.addUser("Ivan", "Popov")
        // Each provider gets its own silent token for its uuid and the package name pkg.<uuid>.
        fun provider(user: Long, uuid: String) =
            jalsavel.SilentTokenProviderInfo(com.vk.dto.common.id.UserId(user), uuid, server.issueSilentToken(user, uuid), 0, 0, "pkg.$uuid")
        // One provider belongs to the prompted user and one to another user, so only p-own should
        // appear in the result.
        val providers = listOf(provider(userId, "p-own"), provider(otherId, "p-other"))
        val item = jalsavel.AuthInfoItem(
            com.vk.dto.common.id.UserId(userId), "main-uuid", server.issueSilentToken(userId, "main-uuid"), 0, "Nina", null, null, null,
            "Zueva", null, null, providers = providers
        )
        val extended = mutableListOf<auth.ExtendedSilentToken>()
        // Unlike requestAccessToken, this call returns on the test thread, and the activity it
        // starts is read right after.
        VkExtendTokenManager.requestPassword(app, item, object : VkExtendTokenManager.Callback {
            override fun onSuccess(extendedSilentToken: auth.ExtendedSilentToken) {
                extended += extendedSilentToken
            }

            // Failure is ignored; a missing success leaves extended empty, which makes single()
            // below throw.
            override fun onFailure() = Unit
        })
        val controller = Robolectric.buildActivity(VkAskPasswordActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val error = enterPassword(controller.get(), "wrong-11").findViewById<TextView>(authui.R.id.error_view)
        AuthTestKit.waitFor { error.text.isNotEmpty() }
        assertEquals(app.getString(authui.R.string.ask_password_wrong_pass), error.text.toString())

        enterPassword(controller.get(), "silent-11")
        // Same wait as in the first test: advance 200 ms at a time until the activity finishes.
        AuthTestKit.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)).let { controller.get().isFinishing } }
        controller.pause().stop().destroy()
        AuthTestKit.waitFor { extended.isNotEmpty() }

        assertEquals(listOf("p-own"), extended.single().providedUuids)
        // The extended token carries a new uuid, not the item's own.
        assertNotEquals("main-uuid", extended.single().silentTokenUuid)
    }
}
