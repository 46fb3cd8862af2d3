/*
 * Signs one user in, adds a second user to the server with a birth date, and has the page ask for
 * the second user by id; the reply must describe that user, not the signed-in one. tearDown signs
 * out.
 */
package app.bridge.handlers

import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testkit.TestServer

/** A mini-app page gets the user's profile. */
@RunWith(RobolectricTestRunner::class)
class UserInfoJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    /** The page gets the user it names, birth date included. */
    @Test
    fun userInfoOfTheGivenUser() {
        BrowserPage.signIn("Mark", "Stone")
        // Both users share the last name, so the first name is what shows which user came back.
        val userId = TestServer.server.addUser("Lena", "Stone", bdate = "12.5.1990")
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))

        page.call("VKWebAppGetUserInfo", """{"user_id":$userId}""")

        assertEquals("VKWebAppGetUserInfoResult", page.type())
        assertEquals("Lena" to "Stone", page.data().getString("first_name") to page.data().getString("last_name"))
        // The birth date comes back in the same day.month.year form it was stored in.
        assertEquals("12.5.1990", page.data().getString("bdate"))
        page.close()
    }
}
