package app.bridge.handlers

import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J36: a mini-app page gets the user's profile. */
@RunWith(RobolectricTestRunner::class)
class UserInfoJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun userInfoOfTheGivenUser() {
        val userId = BrowserPage.signIn("Mark", "Stone")
        val page = BrowserPage(BrowserPage.serverApp("Quiz"))

        page.call("VKWebAppGetUserInfo", """{"user_id":$userId}""")

        assertEquals("VKWebAppGetUserInfoResult", page.type())
        assertEquals("Mark" to "Stone", page.data().getString("first_name") to page.data().getString("last_name"))
        page.close()
    }
}
