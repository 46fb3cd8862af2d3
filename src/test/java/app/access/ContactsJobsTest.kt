/*
 * Drives a browser page of a server mini-app through two bridge calls. The first is the contact
 * picker, answered with a cancelled result. The second is a voice-assistant event, which leaves
 * through a recording links bridge. Each call's reply is read back with page.type.
 */
package app.access

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import app.superapp.browser.BrowserPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import superapp.bridge.ErrorInfo
import superapp.bridge.ServiceLocator

/** A mini-app page opens the contact picker (here left without a pick) and hands an event to the voice assistant. */
@RunWith(RobolectricTestRunner::class)
class ContactsJobsTest {

    @After
    fun tearDown() = BrowserPage.signOut()

    @Test
    fun contactPickerAndVoiceAssistant() {
        BrowserPage.signIn()
        val opened = ArrayList<Uri>()
        // Records the Uri passed as the second argument to every links-bridge method whose name
        // starts with "open".
        ServiceLocator.setLinksBridge(proxy<ErrorInfo> { m, args -> if (m.name.startsWith("open")) opened += args[1] as Uri; null })
        val page = BrowserPage(BrowserPage.serverApp("Contacts"))
        // The permission is granted up front, so the call starts the picker directly instead of
        // requesting READ_CONTACTS.
        shadowOf(page.controller.get().application).grantPermissions(Manifest.permission.READ_CONTACTS)

        page.call("VKWebAppOpenContacts")
        val started = shadowOf(page.controller.get()).nextStartedActivityForResult
        assertEquals(21, started.requestCode)
        assertEquals(Intent.ACTION_PICK to ContactsContract.Contacts.CONTENT_URI, started.intent.action to started.intent.data)
        // A cancelled result with no data turns into the failed event on the page.
        shadowOf(page.controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertEquals("VKWebAppOpenContactsFailed", page.type())

        page.call("VKWebAppVoiceAssistantPerformEvent", """{"event_name":"play"}""")
        assertEquals("VKWebAppVoiceAssistantPerformEventResult", page.type())
        // The event name travels as a query parameter of the opened link.
        assertEquals("voice.example/assistant?event_name=play", opened.first().toString())
        page.close()
    }
}
