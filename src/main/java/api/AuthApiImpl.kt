/*
 * Implements AuthApi2 by turning each call into one request object, filled with the caller's
 * arguments and app-wide values such as AppInfo.clientId, AppInfo.deviceId and
 * AppInfo.clientSecret. Most requests run through observe(AppInfo.apiManager). A few use the core
 * toObservable or toSingle extensions instead, and these never name the api manager. Where the
 * interface promises a Single, the Observable is narrowed with RxJava singleOrError. That operator
 * succeeds only if the stream emits exactly one item, fails with NoSuchElementException on an
 * empty stream, and fails with IllegalArgumentException on more than one item. The class holds no
 * state, so calls can be made in any order.
 */
package api

import app.auth.request.AuthRequest
import app.auth4.AuthorizeRequest
import app.auth4.ExtendTokenRequest
import app.auth4.GetAppScopesRequest
import app.auth4.GetContinuationForServiceRequest
import app.auth4.GetConfigRequest
import app.auth4.GetCredentialsForAppRequest
import app.auth4.GetEsiaSignatureRequest
import app.auth4.GetExchangeTokenInfoRequest
import app.auth4.GetJalsaVelProvidersRequest
import app.auth4.LogoutRequest
import app.auth4.RegisterUserRequest
import app.auth4.SignInByExchangeTokenRequest
import app.auth4.SignInByUuidRequest
import app.auth4.SignInSilentRequest
import app.auth4.SignInWithTokenRequest
import app.auth4.ValidateEmailConfirmRequest
import app.auth4.ValidateEmailRequest
import app.auth4.ValidateAccountRequest
import app.auth4.ValidateLoginRequest
import app.auth4.ValidatePhoneCheckRequest
import app.auth4.ValidatePhoneConfirmRequest
import app.auth4.ValidatePhoneInfoRequest
import app.auth4.ValidatePhoneRequest
import app.core.DeviceInfo
import app.info.AppInfo
import app.model.Gender
import app.request.observe
import core.toObservable
import core.toSingle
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

/** @name AuthApiImpl */
open class AuthApiImpl : AuthApi2 {
    /**
     * All seven arguments go to ValidatePhoneConfirmRequest unchanged and in the same order, so
     * the constructor's parameter order must match this signature.
     */
    override fun sendCode(fullName: String?, sid: String, extend: String?, login: String?, height: String?, width: Boolean, sex: Boolean): Observable<ConfirmResponse> {
        return ValidatePhoneConfirmRequest(
            fullName,
            sid,
            extend,
            login,
            height,
            width,
            sex
        ).observe(AppInfo.apiManager)
    }

    /**
     * Each emitted collection is copied into a new MutableList before singleOrError, so the caller
     * gets a list it can modify.
     */
    override fun getJalsaVelProviders(): Single<MutableList<JalsaVelProvider>> {
        return GetJalsaVelProvidersRequest()
            .observe(AppInfo.apiManager)
            .map { it.toMutableList() }
            .singleOrError()
    }

    /**
     * Runs through the toObservable extension rather than the api manager. The result is then
     * copied and narrowed like getJalsaVelProviders.
     */
    override fun getCredentialsForApp(app: Long): Single<MutableList<AppCredentials>> {
        return GetCredentialsForAppRequest(app).toObservable()
            .map { it.toMutableList() }
            .singleOrError()
    }

    /**
     * AppInfo supplies the client id and device id, and they are placed around the caller's user
     * id and token in the order the request constructor expects.
     */
    override fun signInByExchangeToken(userId: UserId, exchangeToken: String): Single<ApiResponse> {
        return SignInByExchangeTokenRequest(
            AppInfo.clientId,
            userId,
            exchangeToken,
            AppInfo.deviceId
        ).observe(AppInfo.apiManager).singleOrError()
    }

    /**
     * Constructor order is clientId, deviceId and clientSecret from AppInfo, then the caller's
     * token, uuid and nullable allausers, with authState last.
     */
    override fun signInByUuid(authState: AuthRequest, silentToken: String, uuid: String, allausers: String?): Observable<ApiResponse> {
        return SignInByUuidRequest(
            AppInfo.clientId,
            AppInfo.deviceId,
            AppInfo.clientSecret,
            silentToken,
            uuid,
            allausers,
            authState
        ).observe(AppInfo.apiManager)
    }

    override fun validatePhoneCheck(anotherTab: Boolean, sid: Long?): Single<ValidatePhoneCheckResponse> {
        return ValidatePhoneCheckRequest(
            anotherTab,
            sid
        ).observe(AppInfo.apiManager).singleOrError()
    }

    /**
     * instanceState is used only as the setUseCache flag. setAllowNoAuth(true) is set on every
     * call, and toSingle produces the Single directly without singleOrError.
     */
    override fun confirmCode(key: Int, scope: String?, name: String?, index: String?, instanceState: Boolean): Single<ServiceContinuation> {
        return GetContinuationForServiceRequest(
            key,
            scope,
            name,
            index
        ).setUseCache(instanceState).setAllowNoAuth(true).toSingle()
    }

    /**
     * Unlike the other sign-in calls, this one sends AppInfo.authClientId instead of
     * AppInfo.clientId. The caller's device_id goes before AppInfo.deviceId.
     */
    override fun authorize(authState: AuthRequest, device_id: String?, sessionToken: Boolean, verificationToken: String?, forceRefresh: Boolean): Observable<ApiResponse> {
        return AuthorizeRequest(
            authState,
            AppInfo.authClientId,
            device_id,
            AppInfo.deviceId,
            AppInfo.clientSecret,
            sessionToken,
            verificationToken,
            forceRefresh
        ).observe(AppInfo.apiManager)
    }

    /**
     * Uses toObservable instead of the api manager. withCountry arrives as true when the caller
     * relied on the interface default.
     */
    override fun getValidatePhoneInfo(sid: String, phone: String, withCountry: Boolean): Observable<ValidatePhoneInfo> {
        return ValidatePhoneInfoRequest(
            sid,
            phone,
            withCountry
        ).toObservable()
    }

    override fun validatePhone(sid: String?, phone: String?, validateEmail: Boolean, cachePageInfo: Boolean, cacheFeedInfo: Boolean, isSilent: Boolean): Observable<VerificationInfo> {
        return ValidatePhoneRequest(
            sid,
            phone,
            validateEmail,
            cachePageInfo,
            cacheFeedInfo,
            isSilent
        ).observe(AppInfo.apiManager)
    }

    override fun validateEmail(sid: String, interfaceStr: Boolean): Observable<String> {
        return ValidateEmailRequest(sid, interfaceStr)
            .observe(AppInfo.apiManager)
    }

    /**
     * The twelve arguments are forwarded positionally. Reordering either list would silently mix
     * the same-typed String or Boolean values.
     */
    override fun registerUser(login: String?, complete: String?, phoneFormatted: String?, gender: Gender, result: String?, email: String?, sid: String, email2: String?, isMale: Boolean, birthday: String?, password: String?, isWomen: Boolean): Observable<SignUpResult> {
        return RegisterUserRequest(
            login,
            complete,
            phoneFormatted,
            gender,
            result,
            email,
            sid,
            email2,
            isMale,
            birthday,
            password,
            isWomen
        ).observe(AppInfo.apiManager)
    }

    override fun getLoginInfo(login: String): Observable<ValidateAccountResponse> {
        return ValidateAccountRequest(login)
            .observe(AppInfo.apiManager)
    }

    override fun startSignIn(login: String, hint: String?, source: String): Observable<ValidateLoginResponse> {
        return ValidateLoginRequest(
            login,
            hint,
            source
        ).observe(AppInfo.apiManager)
    }

    /**
     * AppInfo.clientId and AppInfo.deviceId are put in front of the caller's five arguments, which
     * follow in signature order.
     */
    override fun signInSilent(silentToken: String, password: String, silentTokenUuid: String, providedTokens: MutableList<String>, providedUuids: MutableList<String>): Observable<ExtendedSilentToken> {
        return SignInSilentRequest(
            AppInfo.clientId,
            AppInfo.deviceId,
            silentToken,
            password,
            silentTokenUuid,
            providedTokens,
            providedUuids
        ).observe(AppInfo.apiManager)
    }

    /**
     * The device id from AppInfo is the only value sent.
     */
    override fun logout(): Observable<Boolean> {
        return LogoutRequest(AppInfo.deviceId)
            .observe(AppInfo.apiManager)
    }

    /**
     * DeviceInfo.oauthHost() is evaluated on every call rather than stored. It is passed first,
     * ahead of AppInfo.clientId and the caller's three strings.
     */
    override fun completeSignIn(partialToken: String, password: String, extendHash: String): Observable<ApiResponse> {
        return ExtendTokenRequest(
            DeviceInfo.oauthHost(),
            AppInfo.clientId,
            partialToken,
            password,
            extendHash
        ).observe(AppInfo.apiManager)
    }

    /**
     * The token comes before the client id here, the reverse of signInByExchangeToken, which puts
     * the client id first.
     */
    override fun getExchangeTokenInfo(exchangeToken: String): Single<ProfileWithCounter> {
        return GetExchangeTokenInfoRequest(
            exchangeToken,
            AppInfo.clientId
        ).observe(AppInfo.apiManager).singleOrError()
    }

    /**
     * Sends client id and client secret from AppInfo to the OAuth host.
     */
    override fun getUserInfo(): Observable<EsiaSignature> {
        return GetEsiaSignatureRequest(
            DeviceInfo.oauthHost(),
            AppInfo.clientId,
            AppInfo.clientSecret
        ).observe(AppInfo.apiManager)
    }

    /**
     * AppInfo.clientId and AppInfo.deviceId come before the caller's access token.
     */
    override fun signInWithToken(accessToken: String): Observable<ApiResponse> {
        return SignInWithTokenRequest(
            AppInfo.clientId,
            AppInfo.deviceId,
            accessToken
        ).observe(AppInfo.apiManager)
    }

    /**
     * Copies each emitted collection into a MutableList. It stays an Observable with no
     * singleOrError, so any number of emissions pass through.
     */
    override fun getAppScopes(): Observable<MutableList<AppScope>> {
        return GetAppScopesRequest()
            .observe(AppInfo.apiManager)
            .map { it.toMutableList() }
    }

    override fun validateEmailConfirm(sid: String, code: String, appstore: Boolean): Observable<ConfirmResponse> {
        return ValidateEmailConfirmRequest(
            sid,
            code,
            appstore
        ).observe(AppInfo.apiManager)
    }

    /**
     * segment is the only input. singleOrError makes an empty or multi-item answer fail the
     * Single.
     */
    override fun getVkConnectRemoteConfig(segment: Int): Single<ConnectRemoteConfig> {
        return GetConfigRequest(segment)
            .observe(AppInfo.apiManager)
            .singleOrError()
    }
}
