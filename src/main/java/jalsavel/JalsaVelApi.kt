/*
 * Defines the Binder interface of the provider's service. JalsaVelApiStub receives calls in
 * onTransact on the provider side, and its Proxy sends them from the asking side. Both sides share
 * the descriptor and the transaction codes. The proxy writes each call's arguments in exactly the
 * order onTransact reads them, so any change must be made on both sides together. asInterface
 * returns the object itself within the same process and a proxy otherwise.
 */
package jalsavel

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel

/**
 * The service that a provider app exposes for silent sign-in: it lists its signed-in accounts for
 * the asking app and extends their silent tokens.
 */
interface JalsaVelApi : IInterface {

    /**
     * onTransact passes the parameters in this order; apiVersion is the only one that may be null.
     */
    fun fetchInfos(
        appId: Int,
        packageName: String,
        signatureHash: String,
        uuid: String,
        apiVersion: String?,
        clientId: Int,
        clientSecret: String
    ): List<AuthInfoItem>

    /**
     * A missing Bundle arrives here as an empty one.
     */
    fun extendTokens(request: Bundle)

    /** The provider side; [asInterface] gives the asking side a proxy to a bound service. */
    abstract class JalsaVelApiStub : Binder(), JalsaVelApi {

        // Registers this object under the descriptor so that queryLocalInterface finds it within
        // the same process.
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            when (code) {
                TRANSACTION_FETCH_INFOS -> {
                    // Checks the interface token that Proxy.call writes first; a call carrying
                    // another descriptor is rejected.
                    data.enforceInterface(DESCRIPTOR)
                    // Arguments are read in the order Proxy.fetchInfos writes them; each !! read
                    // throws if a required string arrived as null.
                    val result = fetchInfos(
                        data.readInt(), data.readString()!!, data.readString()!!, data.readString()!!,
                        data.readString(), data.readInt(), data.readString()!!
                    )
                    // The no-exception marker must come before the list, because the proxy reads
                    // the exception state first.
                    reply?.writeNoException()
                    reply?.writeTypedList(result)
                    return true
                }
                TRANSACTION_EXTEND_TOKENS -> {
                    data.enforceInterface(DESCRIPTOR)
                    // A null Bundle is replaced by an empty one, so extendTokens never receives
                    // null.
                    extendTokens(data.readBundle(javaClass.classLoader) ?: Bundle())
                    reply?.writeNoException()
                    return true
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags)
        }

        private class Proxy(private val remote: IBinder) : JalsaVelApi {

            override fun asBinder(): IBinder = remote

            override fun fetchInfos(
                appId: Int, packageName: String, signatureHash: String, uuid: String,
                apiVersion: String?, clientId: Int, clientSecret: String
            ): List<AuthInfoItem> = call(TRANSACTION_FETCH_INFOS, {
                writeInt(appId)
                writeString(packageName)
                writeString(signatureHash)
                writeString(uuid)
                writeString(apiVersion)
                writeInt(clientId)
                writeString(clientSecret)
            }) { createTypedArrayList(AuthInfoItem.CREATOR).orEmpty() }

            /**
             * The reply holds nothing beyond the exception state.
             */
            override fun extendTokens(request: Bundle) = call(TRANSACTION_EXTEND_TOKENS, { writeBundle(request) }) { }

            /**
             * Sends one call: the interface token, then the arguments, then a wait for the reply
             * (flags 0). It then rethrows any exception the remote side wrote and parses the rest.
             * Both parcels are recycled even when the call fails.
             */
            private fun <T> call(code: Int, write: Parcel.() -> Unit, read: Parcel.() -> T): T {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.write()
                    remote.transact(code, data, reply, 0)
                    reply.readException()
                    return reply.read()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {
            private const val DESCRIPTOR = "jalsavel.JalsaVelApi"
            /**
             * Codes count up from FIRST_CALL_TRANSACTION, and both sides must agree on them.
             */
            private const val TRANSACTION_FETCH_INFOS = IBinder.FIRST_CALL_TRANSACTION
            private const val TRANSACTION_EXTEND_TOKENS = IBinder.FIRST_CALL_TRANSACTION + 1

            /**
             * Returns null for a null binder. If the binder lives in this process, it returns the
             * stub itself; otherwise it returns a Proxy that goes through transact.
             */
            fun asInterface(binder: IBinder?): JalsaVelApi? {
                binder ?: return null
                val local = binder.queryLocalInterface(DESCRIPTOR)
                return local as? JalsaVelApi ?: Proxy(binder)
            }
        }
    }
}
