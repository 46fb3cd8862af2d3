package device

/**
 * A lazy value for objects used from one thread only: no locking.
 */
fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
