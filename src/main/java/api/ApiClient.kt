/*
 * Declares the account, access-check, sign-up and authorization calls, each handing back an RxJava
 * Single for a one-shot result or an Observable otherwise. Nothing runs until a caller subscribes.
 * Parameters that default to null are optional, so callers may pass only what they have.
 */
package api

import account.dto.AccountDetails
import account.dto.AuthResponse
import account.dto.ProfileResponse
import account.dto.ShortProfile
import app.identity.model.AccountSettings
import auth.CheckAccessResponse
import oauth.model.AppInfoResult
import oauth.params.AuthArgs
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

interface ApiClient {
    fun sendGetToggles(toggles: List<String>): Single<ProfileResponse>
    fun sendGetProfileShortInfo(fields: String? = null, os: String? = null): Single<ShortProfile>
    fun sendGetAccountInfo(userId: Long): Observable<AccountDetails>
    /**
     * All three credentials default to null, so a call may supply any mix of token, password and
     * login.
     */
    fun checkAccess(token: String? = null, password: String? = null, login: String? = null): Single<CheckAccessResponse>
    fun sendGetAccountData(userId: Long, version: Long): Observable<JSONObject>
    /**
     * The optional accessToken defaults to null, so callers may leave it out.
     */
    fun sendGetAccessToken(userId: Long, args: AuthArgs, accessToken: String? = null): Observable<AppInfoResult>
    fun sendGetAccountDetails(userId: Long): Observable<AccountDetails>
    fun sendSignUp(password: String, login: String?, firstName: String?, lastName: String?, sex: String?): Single<AuthResponse>
    fun sendGetAccountSettings(userId: Long): Observable<AccountSettings>
}
