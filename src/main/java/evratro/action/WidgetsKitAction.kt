/*
 * Models the actions a widget can carry as a sealed hierarchy, one data class per JSON type value,
 * with fields bound to snake_case keys through Gson annotations. ActionDeserializer reads the type
 * string first, then asks the Gson context to build the matching concrete class, so callers
 * receive a WidgetsKitAction they can branch on with when. OpenNativeAppAction nests another
 * WidgetsKitAction as its fallback, which makes the hierarchy recursive.
 */
package evratro.action

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type

sealed class WidgetsKitAction {

    data class ShareMeAction(@SerializedName("type") val type: ShareMeType) : WidgetsKitAction() {
        /**
         * toString prints a WidgetsKitAction-prefixed name instead of the Kotlin class name, for
         * example WidgetsKitActionShareMe(type=SHARE_ME).
         */
        override fun toString(): String = "WidgetsKitActionShareMe(type=$type)"

        enum class ShareMeType(private val type: String) {
            @SerializedName("share_me")
            SHARE_ME("share_me")
        }
    }

    data class SendMessageAction(
        @SerializedName("type") val type: SendMessageType,
        @SerializedName("peer_id") val peerId: Int,
        @SerializedName("message") val message: SendMessageContent
    ) : WidgetsKitAction() {
        override fun toString(): String =
            "WidgetsKitActionSendMessage(type=$type, peerId=$peerId, message=$message)"

        enum class SendMessageType(private val type: String) {
            @SerializedName("send_message")
            SEND_MESSAGE("send_message")
        }
    }

    /**
     * item_id may be absent from the JSON, which leaves itemId null.
     */
    data class OpenUrlAction(
        @SerializedName("type") val type: OpenUrlType,
        @SerializedName("url") val url: String,
        @SerializedName("item_id") val itemId: Int?
    ) : WidgetsKitAction() {
        override fun toString(): String = "WidgetsKitActionOpenUrl(type=$type, url=$url, itemId=$itemId)"

        enum class OpenUrlType(private val type: String) {
            @SerializedName("open_url")
            OPEN_URL("open_url")
        }
    }

    /**
     * payload stays a raw JsonObject and is passed on without being mapped into typed fields.
     */
    data class CallbackAction(
        @SerializedName("type") val type: CallbackType,
        @SerializedName("payload") val payload: JsonObject
    ) : WidgetsKitAction() {
        override fun toString(): String = "WidgetsKitActionCallback(type=$type, payload=$payload)"

        enum class CallbackType(private val type: String) {
            @SerializedName("callback")
            CALLBACK("callback")
        }
    }

    data class CallAction(
        @SerializedName("type") val type: CallType,
        @SerializedName("peer_id") val peerId: Int
    ) : WidgetsKitAction() {
        override fun toString(): String = "WidgetsKitActionCall(type=$type, peerId=$peerId)"

        enum class CallType(private val type: String) {
            @SerializedName("call")
            CALL("call"),
        }
    }

    /**
     * needed_permissions is typed List<Any>, so Gson fills it by its default mapping per element;
     * for example, a JSON number becomes a Double.
     */
    data class GrantAccessAction(
        @SerializedName("type") val type: GrantAccessType,
        @SerializedName("needed_permissions") val neededPermissions: List<Any>
    ) : WidgetsKitAction() {
        override fun toString(): String =
            "WidgetsKitActionGrantAccess(type=$type, neededPermissions=$neededPermissions)"

        enum class GrantAccessType(private val type: String) {
            @SerializedName("grant_access")
            GRANT_ACCESS("grant_access")
        }
    }

    /**
     * fallback_action is a full WidgetsKitAction, so its JSON needs its own type field. If this
     * deserializer is registered for the base class, the nested fallback is dispatched through it
     * as well.
     */
    data class OpenNativeAppAction(
        @SerializedName("type") val type: OpenNativeAppType,
        @SerializedName("package_name") val packageName: String,
        @SerializedName("deep_link") val deepLink: String,
        @SerializedName("fallback_action") val fallbackAction: WidgetsKitAction
    ) : WidgetsKitAction() {
        override fun toString(): String =
            "WidgetsKitActionOpenNativeApp(type=$type, packageName=$packageName, deepLink=$deepLink, fallbackAction=$fallbackAction)"

        enum class OpenNativeAppType(private val type: String) {
            @SerializedName("open_native_app")
            OPEN_NATIVE_APP("open_native_app")
        }
    }

    /**
     * Serves both open_mini_app and open_game. The type enum records which of the two the JSON
     * held, for example OPEN_GAME for "open_game".
     */
    data class OpenAppAction(
        @SerializedName("type") val type: OpenAppType,
        @SerializedName("app_launch_params") val appLaunchParams: AppLaunchParams,
        @SerializedName("url") val url: String?,
        @SerializedName("item_id") val itemId: Int?
    ) : WidgetsKitAction() {
        override fun toString(): String =
            "WidgetsKitActionOpenApp(type=$type, appLaunchParams=$appLaunchParams, url=$url, itemId=$itemId)"

        enum class OpenAppType(private val type: String) {
            @SerializedName("open_mini_app")
            OPEN_MINI_APP("open_mini_app"),

            @SerializedName("open_game")
            OPEN_GAME("open_game")
        }
    }

    /**
     * Десериализатор для [WidgetsKitAction]. Нужен для разбора по полю type.
     */
    class ActionDeserializer : JsonDeserializer<WidgetsKitAction> {
        /**
         * The incoming type argument is not consulted. Dispatch depends only on the JSON type
         * field.
         */
        override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext): WidgetsKitAction {
            // A non-object element fails in asJsonObject. A missing type key makes get return
            // null, so asString throws before any dispatch happens.
            val type = json.asJsonObject.get("type").asString
            // Each branch asks the context for a concrete subclass rather than WidgetsKitAction,
            // so the top-level object does not re-enter this deserializer. An unrecognised type
            // ends in error(), which throws IllegalStateException with the value in its message.
            return when (type) {
                "share_me" -> context.deserialize(json, ShareMeAction::class.java)
                "send_message" -> context.deserialize(json, SendMessageAction::class.java)
                "open_url" -> context.deserialize(json, OpenUrlAction::class.java)
                "callback" -> context.deserialize(json, CallbackAction::class.java)
                "call" -> context.deserialize(json, CallAction::class.java)
                "grant_access" -> context.deserialize(json, GrantAccessAction::class.java)
                "open_native_app" -> context.deserialize(json, OpenNativeAppAction::class.java)
                "open_mini_app" -> context.deserialize(json, OpenAppAction::class.java)
                "open_game" -> context.deserialize(json, OpenAppAction::class.java)
                else -> error("no mapping for the type:$type")
            }
        }
    }
}
