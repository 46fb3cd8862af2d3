package app.delegates

/** A lazy value for one thread only: created on first use without any locking. */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
