// Stand-in for the OK sign-in SDK's listener (the SDK is not served by a registry).
package ru.ok.android.sdk

import org.json.JSONObject

/** Receives the outcome of an OK sign-in; both callbacks do nothing unless overridden. */
interface OkListener {
    fun onSuccess(json: JSONObject) {}

    fun onError(error: String?) {}
}
