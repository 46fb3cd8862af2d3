/*
 * Turns app signatures into hash strings that can be compared with the ones that providers and the
 * server list.
 */
package jalsavel

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import java.security.MessageDigest

/**
 * Hashes app signatures the way providers and the server list them: SHA-256, upper-case hex.
 */
object SignatureHelper {

    /**
     * Each digest byte becomes two upper-case hex digits (byte -1 gives "FF"), so a 32-byte
     * SHA-256 digest gives 64 characters.
     */
    fun hashOf(signature: Signature): String =
        MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()).joinToString("") { "%02X".format(it) }

    /** The hash of [packageName]'s first signature, or null when the package is not installed. */
    @Suppress("DEPRECATION")
    fun sha(context: Context, packageName: String): String? = try {
        // Also null when the package reports no signatures; only the first signature is hashed.
        context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull()?.let(::hashOf)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
