// Stand-in for Firebase Performance's OkHttp wrapper (firebase-perf), which no registry serves: it
// passes the call straight through to OkHttp and measures nothing.
package com.google.firebase.perf.network

import okhttp3.Call
import okhttp3.Callback

object FirebasePerfOkHttpClient {
    /**
     * Unlike Firebase Performance, the callback is not wrapped to record a network trace.
     */
    @JvmStatic
    fun enqueue(call: Call, callback: Callback) = call.enqueue(callback)
}
