/*
 * Holds the one in-process API server for the run, started on first use, and offers mainThreadNow
 * to make the Rx main-thread scheduler a trampoline.
 */
package testkit

import apiserver.ApiServer
import app.core.DeviceInfo
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * One API server replacement (stubs/apiserver) for the whole test run. The kit keeps its host settings in static
 * state that outlives a test class, so every test uses this server, and the kit's hosts point at it once.
 */
object TestServer {

    /**
     * lazy runs the start and the three host settings once, on the first read from any test; every
     * later read returns that same server.
     */
    val server: ApiServer by lazy {
        ApiServer.start().also {
            DeviceInfo.setApiHost(it.host)
            DeviceInfo.setOAuthHost(it.host)
            DeviceInfo.setStaticHost(it.host)
        }
    }

    /**
     * Answers that the kit posts to the main thread arrive at once, on the calling thread. Not through the init
     * handler: AndroidSchedulers keeps what that gives for the rest of the run, and later tests would answer off main.
     */
    fun mainThreadNow() {
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }
}
