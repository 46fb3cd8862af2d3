/*
 * Supplies one lazily built AppContext, either from a factory or from a getter plus one-time
 * setup.
 */
package network

import app.core.AppContext

/**
 * Gives the kit its request runner (AppInfo.apiManager).
 */
interface ApiProvider {

    fun provide(): AppContext

    /** The runner that [factory] makes, made once. */
    class Factory(private val factory: () -> AppContext) : ApiProvider {
        /**
         * lazy runs the factory once, on the first provide. It is synchronized by default, so
         * concurrent first calls share one instance.
         */
        private val manager by lazy(factory)
        override fun provide(): AppContext = manager
    }

    /** The runner that [app] gives, set up once by [init] when first asked for. */
    class Dynamic(private val app: () -> AppContext, private val init: (AppContext) -> Unit) : ApiProvider {
        /**
         * init runs on the instance before the first provide returns, and never again.
         */
        private val manager by lazy { app().also(init) }
        override fun provide(): AppContext = manager
    }
}
