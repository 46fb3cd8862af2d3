/*
 * Serves auth-related bridge requests by validating the JSON payload against the presenter's
 * current app, reporting bad input through sendEventFailed and subscribing to ServiceLocator
 * repositories whose callbacks answer over the bridge. authorize runs on the UI thread, builds
 * AuthArgs from the bridge's auth data and the page URL, and requests a token stored under a key
 * that depends on the group. When an attempt made with proceed false is cancelled, the companion
 * opens a scope picker. The picker's AuthCallback calls authorize again with proceed true, so a
 * second cancellation is reported as an error instead of reopening the picker.
 */
package app.bridge.handlers

import api.ApiException2
import app.access2.WebAppMethod
import app.util.LogDispatcher
import app.util.MainThread
import oauth.model.AppInfoResult
import auth.AppCredentials
import authentication.AuthException
import events.AdEventData
import oauth.params.AuthArgs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import webbridge.ViewBridge

/**
 * Handles auth-related bridge requests.
 */
open class AuthDelegate(protected open val bridge: ViewBridge) {

    /**
     * Checks which of the requested scopes are allowed for the current app.
     */
    fun checkAllowedScopes(data: String?) {
        // When the permission check fails, this method sends nothing more.
        if (!bridge.checkPermission(WebAppMethod.CHECK_ALLOWED_SCOPES, data)) return
        val app = bridge.presenter?.appInfo
        if (app == null) {
            bridge.sendEventFailed(WebAppMethod.CHECK_ALLOWED_SCOPES, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
            return
        }
        try {
            // Null data becomes an empty string, which JSONObject rejects with a JSONException, so
            // it ends as INVALID_PARAMS.
            val json = JSONObject(data ?: "")
            // For example, "a, ,b " gives ["a","b"]; a missing key gives an empty string, which
            // splits to [""] and is filtered to an empty list.
            val scopes = json.optString("scopes").split(",").map { it.trim() }.filter { it.isNotBlank() }
            // Each map entry becomes a {scope, allowed} object in the "result" array, in the map's
            // iteration order.
            ServiceLocator.instance().scopeRepository.sendCheckMembers(app.id, scopes).subscribe(
                { map ->
                    val jsonData = JSONObject()
                    val list = ArrayList<JSONObject>(map.size)
                    for (entry in map) {
                        list.add(JSONObject(mapOf<String, Any?>("scope" to entry.key, "allowed" to entry.value)))
                    }
                    jsonData.put("result", JSONArray(list))
                    bridge.sendEventSuccess(WebAppMethod.CHECK_ALLOWED_SCOPES, jsonData)
                },
                { throwable ->
                    bridge.sendResult(WebAppMethod.CHECK_ALLOWED_SCOPES, AdEventData.exceptionJson(throwable))
                }
            )
        } catch (e: JSONException) {
            bridge.sendEventFailed(WebAppMethod.CHECK_ALLOWED_SCOPES, AdEventData.BridgeErrorCode.INVALID_PARAMS)
        }
    }

    /**
     * Starts authorization, for a group given by `group_id` when [isGroup] is set.
     */
    fun handleAuth(data: String, isGroup: Boolean, method: WebAppMethod) {
        try {
            // parseAuthParams parses the data again and reports its own failures, returning null
            // so this method stops without sending a second event.
            val json = JSONObject(data)
            val result = parseAuthParams(data, method)
                ?: return
            val (appId, scopes) = result

            // group_id is required only when isGroup is set; for example, -5 fails with
            // INVALID_PARAMS, while 0 is accepted.
            val groupId: Long? = if (isGroup) {
                if (!json.has("group_id")) {
                    bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.MISSING_PARAMS)
                    return
                }
                // This return sits inside the inline also lambda, so it exits handleAuth itself.
                json.getLong("group_id").also { if (it < 0) {
                    bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.INVALID_PARAMS)
                    return
                } }
            } else null

            // proceed false marks a first attempt, which lets a cancellation open the scope
            // picker.
            authorize(appId, scopes, false, method, groupId)
        } catch (e: JSONException) {
            // Also catches getLong failures, such as a non-numeric group_id.
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.INVALID_PARAMS)
        }
    }

    /**
     * Loads the stored tokens of the app.
     */
    fun getTokens(data: String, method: WebAppMethod) {
        val result = parseAuthParams(data, method) ?: return
        val (appId, _) = result

        // The subscription is handed to the view's pageLoader only when presenter, view and
        // pageLoader are all non-null.
        val subscription = ServiceLocator.instance().tokenRepository.getCredentialsForApp(appId).subscribe(
            { list -> onTokensLoaded(list, method) },
            { throwable -> onTokensError(throwable, method) }
        )
        bridge.presenter?.view?.pageLoader?.add(subscription)
    }

    /** Requests an access token for the given scopes on the main thread. */
    fun authorize(appId: Long, scopes: List<String>, proceed: Boolean, method: WebAppMethod, groupId: Long?) {
        MainThread.runOnUiThread {
            val scopeStr = scopes.joinToString(",")

            // Without a page URL the request is dropped with only a log warning, and the caller
            // gets no bridge event.
            val url = bridge.getWebViewHolder()?.webView?.url
            if (url == null) {
                LogDispatcher.logWarning("empty url on auth request!")
                return@runOnUiThread
            }

            val authData = bridge.authData
            // Missing authData gives an empty token and a null secret.
            val args = AuthArgs.create(
                token = authData?.accessToken ?: "",
                secret = authData?.secret,
                appId = appId,
                scopes = scopeStr,
                blank = "https://oauth.vk.com/blank.html",
                referrer = url,
                groupId = groupId,
                proceed = proceed,
            )

            ServiceLocator.instance().authRepository.sendGetAccessToken(
                appId, args,
                tokenKeyFor(groupId)
            ).subscribe(
                { result -> onAuthSuccess(scopeStr, result, method) },
                { throwable -> onAuthError(throwable, proceed, appId, scopes, groupId, method) }
            )
        }
    }

    /**
     * Reads `app_id` and the comma-separated `scope` list; reports an error and returns null
     * when they are missing or invalid.
     */
    private fun parseAuthParams(data: String, method: WebAppMethod): Pair<Long, List<String>>? {
        try {
            val json = JSONObject(data)
            // The key here is "scope", while checkAllowedScopes reads "scopes".
            val scopesStr = json.optString("scope")
            val scopes = scopesStr.split(",").map { it.trim() }.filter { it.isNotBlank() }

            if (!json.has("app_id")) {
                bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.MISSING_PARAMS)
                return null
            }
            // A non-numeric app_id throws a JSONException, which is caught below.
            val appId = json.getLong("app_id")

            val app = bridge.presenter?.appInfo
            if (app == null) {
                bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.UNKNOWN_ERROR)
                return null
            }
            // app_id must match the app loaded in the presenter; for example, a request for 123
            // while 456 is loaded fails with INVALID_PARAMS.
            if (app.id.toLong() != appId) {
                bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.INVALID_PARAMS)
                return null
            }

            return Pair(appId, scopes)
        } catch (e: JSONException) {
            bridge.sendEventFailed(method, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            return null
        }
    }

    /**
     * For example, groupId 42 gives "access_token_42", and null gives "access_token".
     */
    private fun tokenKeyFor(groupId: Long?): String =
        if (groupId != null) "access_token_$groupId" else "access_token"

    private fun onTokensLoaded(tokens: List<AppCredentials>, method: WebAppMethod) {
        val tokensArray = JSONArray()
        for (token in tokens) {
            // putOpt skips null values, so absent credential fields are left out of the object.
            val obj = JSONObject()
                .putOpt("token", token.token)
                .putOpt("ttl", token.ttlSeconds)
                .putOpt("uuid", token.uuid)
                .putOpt("first_name", token.firstName)
                .putOpt("last_name", token.lastName)
                .putOpt("phone", token.phone)
                .putOpt("photo_50", token.photo50)
                .putOpt("photo_100", token.photo100)
                .putOpt("photo_200", token.photo200)
                .putOpt("service_info", token.serviceInfo)
            tokensArray.put(obj)
        }
        val data = JSONObject()
        data.put("tokens", tokensArray)
        bridge.sendEventSuccess(method, data)
    }

    private fun onTokensError(throwable: Throwable, method: WebAppMethod) {
        // An ApiException2 with code 15 is sent as an access_denied error JSON; every other
        // failure goes through sendError.
        if (throwable is ApiException2 && throwable.code == 15) {
            val result = AdEventData.errorJson(throwable.errorMessage() ?: "", "access_denied", "")
            bridge.sendResult(method, result)
        } else {
            bridge.sendError(method, throwable)
        }
    }

    private fun onAuthSuccess(scopesStr: String, result: AppInfoResult, method: WebAppMethod) {
        val data = JSONObject()
            .put("access_token", result.accessToken)
            .put("scope", scopesStr)
        bridge.sendEventSuccess(method, data)

        // The banner is hidden only when the loaded app is not installed.
        val app = bridge.presenter?.appInfo
        if (app != null && !app.installed) {
            val view = bridge.presenter?.view
            view?.hideBanner()
        }
    }

    private fun onAuthError(
        throwable: Throwable, proceed: Boolean, appId: Long,
        scopes: List<String>, groupId: Long?, method: WebAppMethod
    ) {
        // Unwraps one level of cause, so an AuthException wrapped by the repository is still
        // recognised.
        val cause = throwable.cause ?: throwable

        // Reopening the picker happens only on a first attempt; a cancel after the picker falls
        // through to an error result.
        if (!proceed && cause is AuthException && cause.isCanceled) {
            // Let the user pick the scopes and retry
            gateAndShowScopeDialog(this, appId, scopes, groupId, method)
            return
        }

        // Null AuthException fields become empty strings in the error JSON.
        val result = if (cause is AuthException) {
            AdEventData.errorJson(
                cause.errorDescription ?: "",
                cause.error ?: "",
                cause.errorUri ?: ""
            )
        } else AdEventData.exceptionJson(throwable)

        bridge.sendResult(method, result)
    }

    /** Shows the scope picker dialog via the view callback chain. */
    companion object {
        /**
         * If checkForBackgroundWork returns false, no app is found or there is no view, nothing is
         * sent to the bridge from this method.
         */
        private fun gateAndShowScopeDialog(
            delegate: AuthDelegate,
            appId: Long,
            scopes: List<String>,
            groupId: Long?,
            method: WebAppMethod,
        ) {
            val bridge = delegate.bridge
            if (bridge.checkForBackgroundWork(method)) {
                // A failing lookup counts as no app
                val app = try {
                    bridge.presenter?.app
                } catch (e: Throwable) {
                    null
                }
                if (app != null) {
                    val view = bridge.presenter?.view
                    if (view != null) {
                        // AuthCallback holds the delegate, so a scope selection comes back to
                        // authorize with proceed true.
                        view.openShareUrl(scopes, groupId, app,
                            AuthCallback(delegate, appId, method, groupId, bridge))
                    }
                }
            }
        }

    }
}
