// Stand-in for Firebase Performance's URLConnection wrapper (firebase-perf), which no registry serves: it
// hands the connection back as it is and measures nothing.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    /**
     * Unlike Firebase Performance, HTTP(S) connections get no recording wrapper.
     */
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
