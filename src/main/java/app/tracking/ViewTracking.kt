/*
 * Helpers that turn views, Booleans and interaction times into tracking values, and that report
 * API error subcodes from Rx streams. toTrackingItems pairs each element's recorded first and last
 * interaction times with a value supplier to build AuthParam entries.
 */
package app.tracking

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import api.ApiException2
import stats.AuthParam
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import res.R

private fun reportObservableError(e: Throwable?) {
    // A subcode of -1 is not reported; any other Throwable type is ignored.
    if (e is ApiException2 && e.subcode != -1) {
        RegistrationFunnelTracker.trackErrorSubcode(e.subcode)
    }
}

internal fun <T : Any> Observable<T>.observeTrackingErrors(): Observable<T> = this.doOnError(::reportObservableError)
internal fun <T : Any> Single<T>.observeSingleTrackingErrors(): Single<T> = this.doOnError(::reportSingleError)

/**
 * Calls each value supplier only at this point, so a value reflects the state at conversion time;
 * a null list gives null.
 */
internal fun List<Pair<TrackingElementName, () -> String>>?.toTrackingItems() =
        this?.map { (elementName, value) ->
            AuthParam(
                    elementName.key,
                    TrackingManager.getFirstTimeString(elementName),
                    TrackingManager.getLastTimeString(elementName),
                    value()
            )
        }?.toList()?.let(::ArrayList)

private fun reportSingleError(e: Throwable?) {
    if (e is ApiException2 && e.subcode != -1) {
        RegistrationFunnelTracker.trackErrorSubcode(e.subcode)
    }
}

fun booleanToString(value: Boolean?): String {
    // null and false both map to "0".
    return if (value == true) "1" else "0"
}

/**
 * CheckBox reports its checked state and TextView whether its text is non-empty; any other view
 * uses a Boolean stored under R.id.is_empty_tag, where a missing or non-Boolean tag gives "0".
 */
fun View.viewToBooleanString(): String {

    val value = if (this is CheckBox) {
        isChecked
    } else if (this is TextView) {
        text?.toString()?.isNotEmpty()
    } else {
        getTag(R.id.is_empty_tag) as? Boolean
    }

    return booleanToString(value)
}
