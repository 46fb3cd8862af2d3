/*
 * Any thread may call accept because the subject is serialized. Subscribers receive only events
 * sent after they subscribe, since a PublishSubject keeps no past events.
 */
package rxbus

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * A process-wide event bus: what is accepted goes to every current subscriber of events.
 */
class RxBus private constructor() {

    private val subject = PublishSubject.create<Any>().toSerialized()

    val events: Observable<Any>
        get() = subject

    fun accept(event: Any) = subject.onNext(event)

    companion object {
        @JvmStatic
        val instance = RxBus()
    }
}
