/*
 * ServiceLocator starts with Default, so refresh can be called before any host bridge is
 * registered; it then does nothing.
 */
package superapp.bridge

import android.content.Context

/**
 * The host's subscriptions; refresh reloads them after a mini-app changed one.
 */
interface SubscriptionsBridge {

    fun refresh(context: Context)

    /** No subscriptions to reload. */
    object Default : SubscriptionsBridge {
        override fun refresh(context: Context) = Unit
    }
}
