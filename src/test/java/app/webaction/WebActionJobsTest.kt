/*
 * Checks how WebAction.parse turns the JSON of a clickable zone into typed actions. It also checks
 * that an action written to a Parcel and read back with its CREATOR equals the original. roundTrip
 * does the write and read for any action type. The tests compare with assertEquals, so they depend
 * on the actions' equals.
 */
package app.webaction

import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebActionJobsTest {

    /**
     * Writes the action, rewinds and reads it back. The finally block recycles the parcel whether
     * the read succeeds or throws.
     */
    private fun <T : WebAction> roundTrip(action: T, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            action.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    /** A clickable zone's action is parsed from its JSON, with its fallback, and survives a Parcel. */
    @Test
    fun parsesAnActionWithItsFallbackAndParcelsIt() {
        val json = JSONObject(
            """{"type":"open_native_app","package_name":"org.example.app","deep_link":"example://x",
               "fallback_action":{"type":"open_section","section_id":"games"}}"""
        )
        // The nested fallback_action is parsed as an action of its own, here an open_section one.
        val action = WebAction.parse(json) as WebActionOpenNativeApp
        // The arguments are the deep link, the package name and the fallback, in that order.
        assertEquals(
            WebActionOpenNativeApp("example://x", "org.example.app", WebActionOpenSection("games")),
            action
        )
        assertEquals(action, roundTrip(action, WebActionOpenNativeApp.CREATOR))
    }

    @Test
    fun permissionRequestWithoutAKnownPermissionGivesNoAction() {
        // A permission request with no permissions, or with only unknown ones, parses to null
        // rather than to an empty request.
        assertNull(WebAction.parse(JSONObject("""{"type":"request_permission"}""")))
        assertNull(WebAction.parse(JSONObject("""{"type":"request_permission","needed_permissions":["camera"]}""")))
        // Unknown names such as camera are dropped and geo is kept, so the request lists GEO
        // alone.
        assertEquals(
            WebActionRequestPermission(listOf(WebActionRequestPermission.Permission.GEO)),
            WebAction.parse(JSONObject("""{"type":"request_permission","needed_permissions":["geo","camera"]}"""))
        )
    }

    @Test
    fun sendMessageKeepsItsConfirmationFlagThroughAParcel() {
        val action = WebActionSendMessage.fromJson(
            JSONObject("""{"peer_id":42,"message":{"text":"hi","payload":"p","show_confirmation":true}}""")
        )
        val back = roundTrip(action, WebActionSendMessage.CREATOR)
        assertEquals(action, back)
        // Checked on its own because show_confirmation sits inside the nested message object.
        assertEquals(true, back.message.showConfirmation)
    }
}
