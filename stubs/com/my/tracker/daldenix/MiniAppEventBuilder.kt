// Stand-in for the mini-app event builder of the MyTracker analytics SDK, which no registry serves.
package com.my.tracker.daldenix

/** A built mini-app event. */
data class MiniAppEvent(
    val appId: String,
    val userId: String,
    val type: String,
    val name: String?,
    val customUserId: String?,
    val params: Map<String, String>?
)

class MiniAppEventBuilder private constructor(private val appId: String, private val userId: String) {

    private var type = "custom"
    private var name: String? = null
    private var customUserId: String? = null
    private var params: Map<String, String>? = null

    fun loginEvent() = apply { type = "login" }

    fun openEvent(queryParams: String) = apply { type = "open"; name = queryParams }

    fun closeEvent() = apply { type = "close" }

    fun registrationEvent() = apply { type = "registration" }

    fun customEvent(eventName: String) = apply { type = "custom"; name = eventName }

    fun withCustomUserId(customUserId: String) = apply { this.customUserId = customUserId }

    fun withEventParams(eventParams: Map<String, String>) = apply { params = eventParams }

    fun build() = MiniAppEvent(appId, userId, type, name, customUserId, params)

    companion object {
        @JvmStatic
        fun newEventBuilder(appId: String, userId: String) = MiniAppEventBuilder(appId, userId)
    }
}
