/*
 * Implements SessionApi by wrapping each events string or id in an analytics request and returning
 * it as an Observable. refreshSession and restoreSession use toObservable2 with the scheduler read
 * from AppInfo.scheduler. The other methods use toObservable without a scheduler.
 */
package api

import analytics.AddAnonymousStatEvents
import analytics.AddSakMobileAnonymousStatEvents
import analytics.AddSakMobileStatEvents
import analytics.AddStatEvents
import analytics.TrackEvents
import analytics.TrackVisitor
import core.toObservable2
import core.toObservable
import io.reactivex.rxjava3.core.Observable
import app.info.AppInfo

internal class DefaultEventsApi : SessionApi {
    override fun refreshSession(events: String): Observable<Boolean> {
        // AppInfo.scheduler.get() is read on every call, so whatever scheduler it holds at that
        // moment is used.
        var observ = AddAnonymousStatEvents(events).toObservable2(AppInfo.scheduler.get())

        return observ
    }
    override fun closeSession(events: String): Observable<Boolean> {
        return AddStatEvents(events).toObservable()
    }

    // Only the events are sent; the id is not used.
    override fun touchSession(events: String, id: Long): Observable<Any> {
        return TrackEvents(events).toObservable()
    }

    override fun deleteSession(id: Long): Observable<Boolean> {
        // Only the id goes into this request; no events string is sent.
        return TrackVisitor(id).toObservable()
    }

    override fun hasSession(events: String): Observable<Boolean> {
        return AddSakMobileStatEvents(events).toObservable()
    }

    override fun restoreSession(events: String): Observable<Boolean> {
        var observ = AddSakMobileAnonymousStatEvents(events).toObservable2(AppInfo.scheduler.get())

        return observ
    }
}
