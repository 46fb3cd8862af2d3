/*
 * Holds the kit's start-up values in lateinit fields that init fills. Reading one of them before
 * init runs throws UninitializedPropertyAccessException.
 */
package env

import android.app.Application
import java.io.File

/**
 * What the kit was started with (SuperappKitInitializer): the app, its id and version, the kit's cache
 * directory and whether logging is on.
 */
object AppEnvironment {
    private lateinit var app: Application
    private lateinit var appId: String
    private lateinit var appVersion: String
    private lateinit var cacheDir: File
    private var isLoggingEnabled = false

    /**
     * Calling init again overwrites every value.
     */
    fun init(app: Application, appId: String, appVersion: String, cacheDir: File, isLoggingEnabled: Boolean) {
        this.app = app
        this.appId = appId
        this.appVersion = appVersion
        this.cacheDir = cacheDir
        this.isLoggingEnabled = isLoggingEnabled
    }
}
