/*
 * Implements ApiClient by building one request object per call and turning it into an RxJava
 * stream with the toSingle or toObservable helpers. Token authorization is the exception: it
 * executes an authorize request against a URL built from the configured API host and runs it
 * through the app's API manager. No state is held between calls, so each subscription path starts
 * from a freshly built request.
 */
package api

import core.toSingle
import core.toObservable
import account.AccountGetDetails
import account.AccountGetInfo
import account.AccountGetProfileShortInfo
import account.AccountGetRawInfo
import account.AccountGetSettings
import account.AccountGetToggles
import account.AccountSignUp
import account.dto.AccountDetails
import account.dto.AuthResponse
import account.dto.ProfileResponse
import account.dto.ShortProfile
import app.identity.model.AccountSettings
import app.info.AppInfo
import auth.CheckAccessResponse
import authrequest.AuthCheckAccess
import oauth.AuthorizeRequest
import oauth.model.AppInfoResult
import oauth.params.AuthArgs
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

open class DefaultApiClient : ApiClient {
    override fun sendGetToggles(toggles: List<String>): Single<ProfileResponse> {
        return AccountGetToggles(toggles).toSingle()
    }

    override fun sendGetProfileShortInfo(fields: String?, os: String?): Single<ShortProfile> {
        // Optional inputs are applied only when present, so a call with both null sends a bare
        // request.
        val combineReq = AccountGetProfileShortInfo().apply {
            if (fields != null) {
                // The profile fields asked for go in as the "fields" parameter.
                addParam("fields", fields)
            }
            if (os != null) {
                setOs(os)
            }
        }
        // singleOrError makes the Single fail if the stream ends empty or emits more than one
        // item.
        return combineReq.toObservable().singleOrError()
    }

    override fun sendGetAccountInfo(userId: Long): Observable<AccountDetails> {
        val req = AccountGetInfo(userId)
        return req.toObservable()
    }

    override fun checkAccess(token: String?, password: String?, login: String?): Single<CheckAccessResponse> {
        // The request takes login first, then token and password, which is not the order of this
        // method's parameters.
        val request = AuthCheckAccess(login, token, password)
        return request.toSingle()
    }

    override fun sendGetAccountData(userId: Long, version: Long): Observable<JSONObject> {
        // Only the version is passed on to the request
        val obs = AccountGetRawInfo(version)
        return obs.toObservable()
    }

    override fun sendGetAccessToken(userId: Long, args: AuthArgs, accessToken: String?): Observable<AppInfoResult> {
        // With no token given, the literal "access_token" is used as the grant type; otherwise the
        // token string itself takes that place.
        val grantType = accessToken ?: "access_token"
        // The host is read from the config provider on every call, so a host change applies to the
        // next authorization.
        val obs = AuthorizeRequest("https://${AppInfo.config().apiHostProvider().invoke()}/authorize", args, grantType)
        // Unlike the other methods, this runs through the app's API manager via execute rather
        // than the toObservable helper.
        return obs.execute(AppInfo.apiManager())
    }

    override fun sendGetAccountDetails(userId: Long): Observable<AccountDetails> {
        val obs = AccountGetDetails(userId)
        return obs.toObservable()
    }

    override fun sendSignUp(password: String, login: String?, firstName: String?, lastName: String?, sex: String?): Single<AuthResponse> {
        val request = AccountSignUp(password, login, firstName, lastName, sex)
        return request.toSingle()
    }

    override fun sendGetAccountSettings(userId: Long): Observable<AccountSettings> {
        // The request is built with no arguments.
        val request = AccountGetSettings()
        return request.toObservable()
    }
}
