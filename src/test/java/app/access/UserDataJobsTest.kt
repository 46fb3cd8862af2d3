/*
 * Signs a user in with a phone and answers the host's group-action sheet with allow. It grants the
 * app the phone_number scope on the server, then asks the page for the email and the phone. Each
 * result carries a sign field, and only its length is checked.
 */
package app.access

import app.superapp.browser.BrowserPage
import app.webapp.BottomSheetInfo
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** A mini-app gets the user's email once the user allows it on the sheet, and the phone number its permission gives. */
@RunWith(RobolectricTestRunner::class)
class UserDataJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun allowedAppGetsTheEmailAndPhone() {
        val userId = BrowserPage.signIn("Vera", "Holm", phone = "+7 900 555-01-02")
        val app = BrowserPage.serverApp("Tickets")
        // The host's sheet: the user taps allow.
        ServiceLocator.setUiRouter(proxy<SuperappHostBridge> { m, args ->
            if (m.name == "showGroupAction") (args[1] as BottomSheetInfo.SheetListener).onPositive() else null
        })
        // The scope is granted on the server before the page opens, so it is in place when the
        // phone call is made.
        TestServer.server.grantScopes(userId, app.id, "phone_number")
        val page = BrowserPage(app)

        page.call("VKWebAppGetEmail")
        assertEquals("VKWebAppGetEmailResult", page.type())
        assertEquals("vera@mail.example", page.data().getString("email"))
        assertEquals(64, page.data().getString("sign").length)

        page.call("VKWebAppGetPhoneNumber")
        // The number given at sign-in reaches the page as digits only: the plus, spaces and dashes
        // are dropped.
        assertEquals("79005550102", page.data().getString("phone_number"))
        assertEquals(64, page.data().getString("sign").length)
        page.close()
    }
}
