/*
 * Declares the app's authentication and sign-up calls: phone and email validation, code
 * confirmation, sign-in by token, uuid, exchange token or silent token, registration, logout, and
 * scope and config lookups. Each method returns an RxJava stream of a typed response, with Single
 * where exactly one value is expected and Observable elsewhere. AuthApiImpl implements each method
 * by building one request object per call. Default argument values are declared only here because
 * a Kotlin override may not redeclare them, and calls made through the implementation still get
 * these defaults.
 */
package api

import app.auth.request.AuthRequest
import app.model.Gender
import api.ApiResponse
import auth.AppCredentials
import auth.AppScope
import auth.ConfirmResponse
import auth.ConnectRemoteConfig
import auth.EsiaSignature
import auth.ExtendedSilentToken
import auth.ProfileWithCounter
import auth.ServiceContinuation
import auth.SignUpResult
import auth.JalsaVelProvider
import auth.ValidateAccountResponse
import auth.ValidateLoginResponse
import auth.ValidatePhoneCheckResponse
import auth.ValidatePhoneInfo
import auth.VerificationInfo
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single

/** @name AuthApi2 */
interface AuthApi2 {
    fun sendCode(fullName: String?, sid: String, extend: String?, login: String?, height: String?, width: Boolean, sex: Boolean): Observable<ConfirmResponse>

    fun getJalsaVelProviders(): Single<MutableList<JalsaVelProvider>>

    fun getCredentialsForApp(app: Long): Single<MutableList<AppCredentials>>

    fun signInByExchangeToken(userId: UserId, exchangeToken: String): Single<ApiResponse>

    fun signInByUuid(authState: AuthRequest, silentToken: String, uuid: String, allausers: String?): Observable<ApiResponse>

    fun validatePhoneCheck(anotherTab: Boolean, sid: Long?): Single<ValidatePhoneCheckResponse>

    fun confirmCode(key: Int, scope: String?, name: String?, index: String?, instanceState: Boolean): Single<ServiceContinuation>

    /**
     * device_id is the caller's nullable value, and AuthApiImpl sends AppInfo.deviceId in addition
     * to it.
     */
    fun authorize(authState: AuthRequest, device_id: String?, sessionToken: Boolean, verificationToken: String?, forceRefresh: Boolean): Observable<ApiResponse>

    /**
     * A call that omits withCountry sends true.
     */
    fun getValidatePhoneInfo(sid: String, phone: String, withCountry: Boolean = true): Observable<ValidatePhoneInfo>

    /**
     * Only the last two flags have defaults, so callers must still pass validateEmail and
     * cachePageInfo. All four flags are Boolean, so a positional call that swaps two of them still
     * compiles.
     */
    fun validatePhone(sid: String?, phone: String?, validateEmail: Boolean, cachePageInfo: Boolean, cacheFeedInfo: Boolean = true, isSilent: Boolean = false): Observable<VerificationInfo>

    fun validateEmail(sid: String, interfaceStr: Boolean = true): Observable<String>

    /**
     * Eight of these twelve parameters are nullable Strings and two are Booleans, so a positional
     * call that swaps same-typed values still compiles; named arguments guard against that.
     */
    fun registerUser(login: String?, complete: String?, phoneFormatted: String?, gender: Gender, result: String?, email: String?, sid: String, email2: String?, isMale: Boolean, birthday: String?, password: String?, isWomen: Boolean): Observable<SignUpResult>

    fun getLoginInfo(login: String): Observable<ValidateAccountResponse>

    fun startSignIn(login: String, hint: String?, source: String): Observable<ValidateLoginResponse>

    fun signInSilent(silentToken: String, password: String, silentTokenUuid: String, providedTokens: MutableList<String>, providedUuids: MutableList<String>): Observable<ExtendedSilentToken>

    fun logout(): Observable<Boolean>

    fun completeSignIn(partialToken: String, password: String, extendHash: String): Observable<ApiResponse>

    fun getExchangeTokenInfo(exchangeToken: String): Single<ProfileWithCounter>

    fun getUserInfo(): Observable<EsiaSignature>

    fun signInWithToken(accessToken: String): Observable<ApiResponse>

    fun getAppScopes(): Observable<MutableList<AppScope>>

    /**
     * A call that omits appstore sends true.
     */
    fun validateEmailConfirm(sid: String, code: String, appstore: Boolean = true): Observable<ConfirmResponse>

    fun getVkConnectRemoteConfig(segment: Int): Single<ConnectRemoteConfig>
}
