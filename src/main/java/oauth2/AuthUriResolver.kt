/*
 * Builds the external authorization Uri for an app by combining the app's remote config with a
 * continuation token, and delivers the result on the main thread. getAuthUri starts two Singles
 * and zips them into buildUri: one looks up the app's config, served from an in-memory cache after
 * the first success, and the other is either a fixed empty continuation or a confirmCode call. A
 * non-empty continuation token is embedded as an encoded JSON payload; an empty one leaves the
 * payload out.
 */
package oauth2

import android.net.Uri
import android.util.Base64
import auth.ConnectRemoteConfig
import auth.ServiceContinuation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import superapp.bridge.ServiceLocator

class AuthUriResolver {

    /**
     * Keyed by appId and holding only successful loads, so a failed lookup is retried on the next
     * call; two concurrent first calls may both fetch, and the later write is kept.
     */
    private val cachedApps = ConcurrentHashMap<Int, ConnectRemoteConfig>()

    private fun cacheApp(appId: Int, info: ConnectRemoteConfig) {
        cachedApps[appId] = info
    }

    private fun Int.loadAppInfo(): Single<ConnectRemoteConfig> {
        // The cache is read when loadAppInfo is called, not when the returned Single is
        // subscribed.
        val fromCache = cachedApps.get(this)
        return if (fromCache != null) {
            Single.just(fromCache)
        } else {
            val appId = this
            ServiceLocator.getSuperappApi().getAuthApi().getVkConnectRemoteConfig(this)
                .doOnSuccess { cacheApp(appId, it) }
        }
    }

    fun getAuthUri(source: AuthRequest): Single<Uri> {
        val superLoading = when (source) {
            is AuthRequest.UuidAuthRequest -> {
                Single.just(emptyToken)
            }
            is AuthRequest.SidAuthRequest -> {
                ServiceLocator.getSuperappApi().getAuthApi().confirmCode(
                    key = source.appId,
                    scope = null,
                    name = null,
                    index = source.sid,
                    instanceState = true
                )
            }
        }

        // Both Singles must succeed; an error from either fails the resulting Single, and the Uri
        // is emitted on the main thread.
        return Single.zip(
            source.appId.loadAppInfo(), superLoading,
            { app, superToken ->
                buildUri(
                    source = source,
                    app = app,
                    continuation = superToken
                )
            }
        ).observeOn(AndroidSchedulers.mainThread())
    }

    private fun buildUri(
        source: AuthRequest,
        app: ConnectRemoteConfig,
        continuation: ServiceContinuation
    ): Uri {
        val externalUrl = app.externalAuthUrlTemplate
        // takeIf turns the empty token used for a UuidAuthRequest into null, so no payload is set
        // for that request type.
        val superToken = continuation.superappToken.takeIf { it.isNotEmpty() }
        return ExternalAuthRequestBuilder()
            .setUuid(source.uuid)
            .setRedirectUrl(source.redirectUrl)
            .apply {
                if (superToken != null) {
                    // URL-safe, unwrapped Base64 of the JSON payload
                    setPayload(
                        Base64.encodeToString(
                            JSONObject().apply {
                                put("name", "login_with_user_external")
                                put("token", superToken)
                            }.toString().toByteArray(Charsets.UTF_8),
                            Base64.NO_WRAP or Base64.URL_SAFE
                        )
                    )
                }
            }
            .build(externalUrl)
    }

    sealed class AuthRequest(
        val appId: Int,
        val uuid: String,
        val redirectUrl: String
    ) {
        class SidAuthRequest(
            val sid: String,
            appId: Int,
            uuid: String,
            redirectUrl: String
        ) : AuthRequest(appId, uuid, redirectUrl)

        class UuidAuthRequest(
            appId: Int,
            uuid: String,
            redirectUrl: String
        ) : AuthRequest(appId, uuid, redirectUrl)
    }

    companion object {
        private val emptyToken = ServiceContinuation("")
    }
}
