/*
 * Starts sign-in with external providers from an Android context. The authenticate entry points go
 * through tryLaunchAuth, which opens the configured auth activity only for services not listed in
 * handleByService. startActivation opens that activity every time, using the ACTIVATION flow. The
 * ESIA, OK and external-auth starters fetch data asynchronously behind a dialog, then open the
 * provider's screen, or on failure show a toast, log the error and call onCancel. They return the
 * Disposable, and disposing it also runs onCancel. Several methods cast context to Activity, so
 * callers must pass an Activity there.
 */
package oauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import io.reactivex.rxjava3.schedulers.Schedulers
import com.vk.auth.DefaultAuthActivity
import com.vk.auth.oauth.esia.VkEsiaOauthManager
import com.vk.auth.oauth.esia.VkEsiaUriHelper
import com.vk.oauth.mail.VkMailOAuthHelper
import com.vk.oauth.ok.VkOkAuthActivity
import com.vk.oauth.ok.VkOkOauthManager
import app.auth.VkErrorMapper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import authlib.AuthLibBridge
import superapp.bridge.superappApi
import res.ResStrings
import oauth2.AuthSource
import oauth2.AuthUriResolver
import oauth2.ExternalAuth
import oauth2.ExternalAuthRequestBuilder
import app.ui.util.withDialog
import app.ui.util.withDialogSingle
import ru.mail.auth.sdk.MailRuAuthSdk
import ru.ok.android.sdk.Odnoklassniki
import app.util.AppLog
import jalsavel.AuthInfoItem
import app.info.AppInfo
import java.util.UUID

/**
 * handleByService lists the services for which the authenticate methods return false and start
 * nothing, leaving the sign-in to the caller.
 */
class OAuthLauncher(
    context: Context, private val oauthActivityClass: Class<out DefaultAuthActivity?>, private val handleByService: Collection<OAuthService>
) {
    private val context : Context = context.applicationContext

    /**
     * The bundle is forwarded unchanged as the router args of the launched activity.
     */
    fun authenticate(service: OAuthService, context: Context, bundle: Bundle?): Boolean {
        return tryLaunchAuth(service, context, null, bundle)
    }

    fun authenticateSilently(context: Context, jalsaVelInfo: AuthInfoItem): Boolean {
        // A key that maps to no service returns false without launching anything.
        val service = OAuthService.fromServiceKey(jalsaVelInfo.getServiceKey())
        if (service == null) {
            return false
        }

        // The saved item travels as jalsaVelInfo, with no args bundle.
        return tryLaunchAuth(service, context, jalsaVelInfo, null)
    }

    fun startActivation(service: OAuthService, context: Context) {
        // Skips the handleByService check, so the activity opens even for services the caller
        // handles itself.
        launchAuthActivity(service, context, null, null, AuthFlowType.ACTIVATION)
    }

    fun startEsiaLogin(context: Context, onCancel: () -> Unit): Disposable {
        // Disposing the subscription runs onCancel through doOnDispose, and the error branch below
        // calls it explicitly too.
        return superappApi.auth.getUserInfo()
            .doOnDispose(onCancel)
            .withDialog(context)
            .subscribe(
                {
                    val oauthUri = VkEsiaUriHelper.buildUri(
                        context,
                        it.secret,
                        it.scope,
                        it.state,
                        it.timestamp,
                        AuthLibBridge.esiaConfig.esiaKey
                    )

                    // The cast throws ClassCastException unless context is an Activity.
                    VkEsiaOauthManager.startAuth(context as Activity, oauthUri)
                },
                { e ->
                    Toast.makeText(context, VkErrorMapper.toVkError(context, e).text, Toast.LENGTH_SHORT)
                        .show()
                    AppLog.logException(e)
                    onCancel()
                }
            )
    }

    fun startMailLogin(context: Context) {
        val params: Map<String, String> = mapOf("from" to "vkc")
        // The "from" parameter is passed to the SDK on every call.
        MailRuAuthSdk.getInstance().startLogin(context as Activity, params)
    }

    fun startMailSilentLogin(
        context: Context, jalsaVelInfo: AuthInfoItem, onSuccess: (String, String) -> Unit, onError: (String) -> Unit
    ) {
        // The non-null assertion throws if the item holds no token.
        VkMailOAuthHelper.startSilentLogin(
            jalsaVelInfo.getToken()!!, onSuccess, onError
        )
    }

    fun startOkLogin(context: Context, onCancel: () -> Unit): Disposable {
        // The app id is resolved on the io scheduler and delivered on the main thread, so the
        // activity launch below runs on the UI thread.
        return Observable.fromCallable {
            AuthLibBridge.appIdResolver
                .getAppId(context)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose(onCancel)
            .withDialog(context)
            .subscribe(
                {
                    // In RxJava 3, an exception thrown inside the success lambda is handed to the
                    // error lambda, so a blank key ends in the toast, log and onCancel path.
                    if (it.isBlank()) throw IllegalStateException("OK app key should not be empty! Add vk_odnoklassniki_app_key in resources or call config.setOkAppKeyProvider with correct provider on SAK init.")

                    // The resolved value it and this okAppId are separate values; both are passed
                    // to createInstance and startAuth.
                    val okAppId = VkOkOauthManager.getAppId(context)
                    val redirectUrl = VkOkOauthManager.getOkRedirectUri()

                    // The SDK instance is created before its auth activity is started.
                    Odnoklassniki.createInstance(context, okAppId, it)

                    VkOkAuthActivity.startAuth(context as Activity, okAppId, it, redirectUrl)
                },
                { e ->
                    Toast.makeText(
                        context,
                        ResStrings.vk_an_error_occurred,
                        Toast.LENGTH_SHORT
                    ).show()
                    AppLog.logException(e)
                    onCancel()
                }
            )
    }

    fun startExternalAuth(
        context: Activity, bundle: Bundle?, onCancel: () -> Unit
    ): Disposable {
        // requireNotNull throws IllegalArgumentException when the bundle is null or has no
        // "vk_start_arg" entry.
        val param = requireNotNull(bundle)

        val authSource = requireNotNull(param.getParcelable<AuthSource>("vk_start_arg"))

        val appId = AppInfo.getAppId()
        // A fresh uuid is made on each call, and the same value goes into the request and into the
        // startAuth call.
        val uuid: String = UUID.randomUUID().toString()
        val redirectUrl: String = ExternalAuth.getRedirectUrl(context)

        return when (authSource) {
            is AuthSource.PackageSource -> {
                ExternalAuth.startAuth(
                    context,
                    ExternalAuthRequestBuilder()
                        .setUuid(uuid)
                        .setRedirectUrl(redirectUrl)
                        .build(authSource.packageName),
                    true,
                    uuid
                )

                // The package path starts synchronously and returns an already-disposed
                // Disposable, so there is nothing to cancel and onCancel is never called.
                Disposable.disposed()
            }
            is AuthSource.TokenSource -> {
                // A non-null token selects SidAuthRequest, and a null token selects
                // UuidAuthRequest with only the app id, uuid and redirect URL.
                val authRequest: AuthUriResolver.AuthRequest =
                    if (authSource.token != null) {
                        AuthUriResolver.AuthRequest.SidAuthRequest(
                            authSource.token, appId, uuid, redirectUrl
                        )
                    } else {
                        AuthUriResolver.AuthRequest.UuidAuthRequest(
                            appId,
                            uuid,
                            redirectUrl
                        )
                    }

                AuthLibBridge.externalAuthUriResolver.getAuthUri(authRequest)
                    .doOnDispose(onCancel)
                    .withDialogSingle(context)
                    .subscribe(
                        {
                            // Passes false where the package path passes true, with the resolved
                            // URI in place of a built request.
                            ExternalAuth.startAuth(context, it, false, uuid)
                        },
                        { e ->
                            Toast.makeText(context, VkErrorMapper.toVkError(context, e).text, Toast.LENGTH_SHORT).show()
                            AppLog.logException(e)
                            onCancel()
                        }
                    )
            }
        }
    }

    // Returns true when the auth activity was started, false when the service is handled by the caller.
    private fun tryLaunchAuth(
        service: OAuthService, context: Context, jalsaVelInfo: AuthInfoItem?, authArgs: Bundle?
    ): Boolean {
        // For example, with handleByService = {X}, authenticating X returns false and starts
        // nothing, while any other service opens the activity with the AUTH flow and returns true.
        if (!handleByService.contains(service)) {
            launchAuthActivity(service, context, jalsaVelInfo, authArgs, AuthFlowType.AUTH)
            return true
        }

        return false
    }

    private fun launchAuthActivity(
        service: OAuthService,
        context: Context,
        jalsaVelInfo: AuthInfoItem?,
        authArgs: Bundle?,
        flow: AuthFlowType
    ) {
        // goal carries the flow type, and args is null for both silent and activation launches.
        val info = VkOAuthRouterInfo(
            oAuthService = service,
            jalsaVelInfo = jalsaVelInfo,
            args = authArgs,
            goal = flow
        )
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context, such as an
        // application context.
        val intent =
            DefaultAuthActivity.putRouterInfo(Intent(context, oauthActivityClass), info)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
