/*
 * Copies the "text" field of a JSON request to the system clipboard as plain text, then reports
 * COPY_TEXT success with the bridge's standard success result.
 */
package app.access

import android.content.ClipData
import android.content.ClipboardManager
import app.access2.BridgeHost
import app.access2.WebAppMethod
import app.resources.SuperappHolder
import org.json.JSONObject

class CopyTextHandler : BaseAccessFeature() {
    public override fun execute(rawResponse: String?) {
        // A missing text key is not rejected, and malformed JSON is not caught here, so the
        // exception leaves execute before any bridge reply.
        val text = JSONObject(rawResponse).optString("text")
        val clipboard = SuperappHolder.getApplication().getSystemService("clipboard") as ClipboardManager

        val clip = ClipData.newPlainText("Text", text)
        clipboard.setPrimaryClip(clip)
        val bridge = bridge
        if (bridge != null) {
            bridge.sendEventSuccess(WebAppMethod.COPY_TEXT, BridgeHost.successResult())
        }
    }
}
