/*
 * Handles the keep-screen-on request: it parses a time in seconds, checks the current user id
 * against a fixed allow list and the time against a range, sets the window flag, reports success,
 * and starts a timer that clears the flag after that many seconds. The timer subscription is held
 * by the router, and every outcome of the timer clears the flag on the main thread.
 */
package app.access

import androidx.fragment.app.Fragment
import app.access2.WebAppMethod
import events.AdEventData
import io.reactivex.rxjava3.core.Observable
import schedulers.SchedulerProvider
import app.util.LogDispatcher
import device.DimensionUtils
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class KeepScreenOnHandler(private val fragment: Fragment) : BaseAccessFeature() {
    override fun execute(response: String?) {
        if (response == null) return
        try {
            // A missing or non-integer time, or malformed JSON, throws into the catch below and is
            // reported as INVALID_PARAMS.
            val time = JSONObject(response).getInt("time")
            val userId: Long? = bridge?.getBrowserPresenter()?.userId
            // A null user id is never in the list, so a missing presenter or user id is denied.
            if (!allowedIds.contains(userId)) {
                bridge?.sendEventFailed(WebAppMethod.KEEP_SCREEN_ON, AdEventData.BridgeErrorCode.ACCESS_DENIED)
                return
            }
            // The accepted range is 0 to 1800 seconds inclusive; for example, 1800 passes and 1801
            // fails.
            if (time < 0 || time >= 1801) {
                bridge?.sendEventFailed(WebAppMethod.KEEP_SCREEN_ON, AdEventData.BridgeErrorCode.INVALID_PARAMS)
                return
            }
            keepScreenOn(time)
        } catch (ex: Exception) {
            bridge?.sendEventFailed(WebAppMethod.KEEP_SCREEN_ON, AdEventData.BridgeErrorCode.INVALID_PARAMS)
            LogDispatcher.logException(ex)
        }
    }

    private fun keepScreenOn(duration: Int) {
        fragment.activity?.let { activity ->
            DimensionUtils.setKeepScreenOn(activity, true)
        }
        // Success is sent right after the flag is set, before the timer runs.
        bridge?.let { bridge ->
            bridge.sendEventSuccess(WebAppMethod.KEEP_SCREEN_ON, JSONObject().put("result", true))
        }
        val schedule = Observable.timer(
            duration.coerceAtMost(1800).toLong(),
            TimeUnit.SECONDS
        )
        .subscribeOn(SchedulerProvider.io())
        // The window's flag is cleared on the main thread.
        .observeOn(SchedulerProvider.mainThread())
        .doOnComplete { onScreenReleased(this) }
        .subscribe({ onScreenCancelled(this) }, { onScreenError(this, it) })
        router?.add(schedule)
    }

    companion object {
        // Only these ids may keep the screen on.
        private val allowedIds = listOf(7573939L, 7475344L, 7405838L, 7388073L, 7942588L, 7914181L)

        private fun onScreenReleased(handler: KeepScreenOnHandler) =
            handler.fragment.activity?.let { activity -> DimensionUtils.setKeepScreenOn(activity, false) }

        private fun onScreenCancelled(handler: KeepScreenOnHandler) =
            handler.fragment.activity?.let { activity -> DimensionUtils.setKeepScreenOn(activity, false) }

        private fun onScreenError(
            handler: KeepScreenOnHandler,
            error: Throwable
        ) {
            handler.fragment.activity?.let { activity -> DimensionUtils.setKeepScreenOn(activity, false) }
            handler.bridge?.let { bridge ->
                bridge.sendError(WebAppMethod.KEEP_SCREEN_ON, error)
            }
            LogDispatcher.logException(error)
        }
    }
}
