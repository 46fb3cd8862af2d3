package disposables

import io.reactivex.rxjava3.disposables.CompositeDisposable

/** The subscriptions of a screen or flow, disposed together. */
typealias DisposableBag = CompositeDisposable
