/*
 * Maps the current silent-auth screen state to an analytics pair: a support type and an optional
 * parameter list. resolveAuthAction branches on the state subtype, then on the OAuth-shown flag
 * and the state's disableTrackState, and builds AuthParam entries from the loaded users. Loading
 * and no-data states, and a login screen with tracking disabled, fall through to the softLogin
 * check, which gives plain SILENT_AUTH or a null pair.
 */
package app.auth.silent

import stats.AuthParam
import stats.AuthSupportType

internal object AuthAnalytics {

    /**
     * @return pair of [AuthSupportType] and list of [AuthParam]
     */
    fun resolveAuthAction(
        state: AuthState,
        shownOauth: Boolean,
        softLogin: Boolean
    ): Pair<AuthSupportType?, ArrayList<AuthParam>?> {
        // Each branch returns early, so only states that do not return here reach the softLogin
        // fallback below.
        when {
            state is AuthState.LoadedUsersState -> {
                if (shownOauth) {
                    val authType = AuthSupportType.OAUTH_EXISTING_ACCOUNT
                    // getOrNull keeps an out-of-range index from throwing. The user is then null,
                    // every label is dropped and the parameter value is an empty string.
                    val currentUser = state.users.getOrNull(state.index)
                    // A label is kept only when the field at the same position (fullTitle,
                    // authHash, displayName) is non-blank, so a user with a blank authHash gives
                    // name_pic.
                    val authParams = listOf("name", "number", "pic")
                        .filterIndexed { index, _ ->
                            when (index) {
                                0 -> !currentUser?.fullTitle.isNullOrBlank()
                                1 -> !currentUser?.authHash.isNullOrBlank()
                                2 -> !currentUser?.displayName.isNullOrBlank()
                                else -> true
                            }
                        }.joinToString("_")
                    val params = arrayListOf(
                        AuthParam(
                            AuthParam.ParamKey.AUTH_EXISTING_ACCOUNT_OPEN,
                            "",
                            "",
                            authParams
                        )
                    )
                    return authType.to(params)
                } else if (!state.disableTrackState) {
                    val authType = AuthSupportType.SILENT_AUTH_EXISTING_ACCOUNT
                    // Counts users whose modified photo has a loaded bitmap; a user without
                    // modifiedUser or photo adds nothing.
                    var countWithPhotos = 0
                    state.users.forEach { user ->
                        if (user.modifiedUser?.photo?.bitmap != null) {
                            countWithPhotos++
                        }
                    }
                    val params = ArrayList<AuthParam>()
                    val countWithPhotosParam = AuthParam(
                        AuthParam.ParamKey.EXTERNAL_ACCOUNTS_SHOWING,
                        "",
                        "",
                        countWithPhotos.toString()
                    )
                    params.add(countWithPhotosParam)

                    // Collects each user's appId, skipping zeros, into a comma-separated value
                    // such as 12,40.
                    val authsWithPhotos = state.users.mapNotNull { user ->
                        user.jalsaVelInfo.appId.let { id ->
                            if (id != 0) id else null
                        }
                    }

                    val contentsAuthsParam = AuthParam(
                        AuthParam.ParamKey.CONTENTS_AUTHS,
                        "",
                        "",
                        authsWithPhotos.joinToString(",")
                    )
                    params.add(contentsAuthsParam)
                    return authType.to(params)
                }
                // A loaded-users state with OAuth hidden and tracking disabled reports nothing and
                // never reaches the softLogin fallback.
                return null.to(null)
            }
            state is AuthState.ProvidedUserState -> {
                return AuthSupportType.SILENT_AUTH_PROVIDED_PHONE.to(null)
            }
            state is AuthState.EnterLoginState -> {
                if (!state.disableTrackState) {
                    val isWithLogin = state.isEmailAvailable
                    val authType = when {
                        // OAuth visibility takes precedence over email availability when choosing
                        // the type.
                        shownOauth -> AuthSupportType.OAUTH_REGISTRATION_PHONE
                        isWithLogin -> AuthSupportType.SILENT_AUTH_EMAIL
                        else -> AuthSupportType.SILENT_AUTH
                    }
                    return authType.to(null)
                }
            }
        }

        // Not loaded silent users and oauth is not visible, so it fail
        if (softLogin) {
            return AuthSupportType.SILENT_AUTH.to(null)
        }
        return null.to(null)
    }
}
