/*
 * Contract for a named device id source that is initialized with a Context and an Executor.
 */
package app.share.vendor

import android.content.Context
import java.util.concurrent.Executor

/**
 * Источник device id.
 */
interface DeviceIdProvider {
    fun getProviderName(): String?
    fun initialize(context: Context, executor: Executor)
    fun getDeviceId(): String
}
