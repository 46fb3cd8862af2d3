package app.stat

import statmodel.ActionWrapper
import stats.AuthEvent
import stats.AuthSupportType

class InfoStatBuilder(
    screenSource: AuthSupportType,
    info: AuthEvent,
) : StatBuilder(true) {
    /**
     * Marked urgent through the superclass constructor, unlike plain builders, and enabled.
     */
    init {
        withScreenAndAction(screenSource, ActionWrapper.fromAuthEvent(info))
        setEnabled(true)
    }
}
