/*
 * Builds a session-flow stat event from a step and a config, recording whether this is the first
 * session through a persisted flag. Only the COMPLETE_SESSION step is enabled.
 */
package app.stat

import android.content.Context
import statmodel.ActionWrapper
import stats.AuthSupportType
import statmodel.NewFlowAction
import statmodel.NewFlowAction.Type as Step

class SessionStatBuilder(
    context: Context,
    step: Step,
    config: SuperappStatConfig,
    screenSource: AuthSupportType = AuthSupportType.NOWHERE,
) : StatBuilder() {

    init {
        val preferences = context.getSharedPreferences("sak_stat", Context.MODE_PRIVATE)
        // The flag defaults to true and is written as false on the first construction, so only
        // that first builder reports isFirstSession true. apply() saves the change asynchronously.
        val isFirstSession = preferences.getBoolean(KEY_FIRST_SESSION, true)
        if (isFirstSession) {
            preferences.edit()
                .putBoolean(KEY_FIRST_SESSION, false)
                .apply()
        }

        // userIdProvider is called once, here, when the builder is constructed.
        val action = NewFlowAction(
            step = step,
            sakVersion = config.sakVersion,
            packageName = config.packageName,
            appId = config.appId,
            isFirstSession = isFirstSession,
            userId = config.userIdProvider(),
            deviceId = config.deviceId,
        )
        withScreenAndAction(screenSource, ActionWrapper.fromNewFlowAction(action))
        // Builders for every other step still carry their action but are disabled.
        setEnabled(step == Step.COMPLETE_SESSION)
    }

    private companion object {
        private const val KEY_FIRST_SESSION = "sak_first_session"
    }
}
