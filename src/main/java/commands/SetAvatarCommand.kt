/*
 * Runs three blocking steps in order on the calling thread. First an API call gets the upload URL,
 * then the file's bytes are sent to that URL in a multipart POST, and finally an API call saves
 * the upload using the server, photo and hash fields of the upload's JSON reply. Each step needs
 * the previous step's output. File, network and JSON failures throw out of execute.
 */
package commands

import android.content.Context
import android.net.Uri
import app.core.AppContext
import app.resolver.AckRequest
import app.resolver.ApiRequest
import com.vk.dto.common.id.UserId
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Makes the picture at [fileUri] the avatar of [userId]: the owner photo upload server is asked for,
 * the picture is posted there and the uploaded photo is saved as the owner's.
 */
class SetAvatarCommand(private val userId: UserId, private val fileUri: String) {

    fun execute(context: Context, manager: AppContext): Boolean {
        val uploadUrl = UploadServerRequest(userId).execute(manager)
        // The whole file is read into memory before the upload. A null stream throws
        // IllegalStateException with the uri in its message.
        val bytes = checkNotNull(context.contentResolver.openInputStream(Uri.parse(fileUri))) { "Cannot read $fileUri" }
            .use { it.readBytes() }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("photo", "avatar.jpg", bytes.toRequestBody("image/*".toMediaType()))
            .build()
        // use closes the response once its body has been parsed into JSON.
        val uploaded = OkHttpClient().newCall(Request.Builder().url(uploadUrl).post(body).build()).execute()
            .use { JSONObject(it.body!!.string()) }
        // The Boolean returned is the save request's own result.
        return SaveRequest(uploaded).execute(manager)
    }

    private class UploadServerRequest(userId: UserId) : ApiRequest<String>("photos.getOwnerPhotoUploadServer") {
        init {
            addParam("owner_id", userId.value)
        }

        override fun parseResponse(responseJson: JSONObject): String =
            responseJson.getJSONObject("response").getString("upload_url")
    }

    private class SaveRequest(uploaded: JSONObject) : AckRequest("photos.saveOwnerPhoto") {
        init {
            // optString does not throw on a missing field, so the save request is still built from
            // an incomplete reply.
            addParam("server", uploaded.optString("server"))
            addParam("photo", uploaded.optString("photo"))
            addParam("hash", uploaded.optString("hash"))
        }
    }
}
