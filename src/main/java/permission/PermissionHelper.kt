/*
 * Runs a permission request in three steps: a grant check, an optional rationale dialog, and a
 * headless RequestFragment that asks the system and reports back. The fragment gets its
 * permissions and callbacks through plain fields before it is added, and removes itself once the
 * result arrives.
 */
package permission

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for runtime permissions from a FragmentActivity: what is granted already succeeds at once;
 * otherwise a headless fragment asks the system and reports the granted or denied outcome. A
 * message (and title) explains the request first when the system says a rationale is due.
 */
object PermissionHelper {

    /**
     * Matched in onRequestPermissionsResult, so results carrying other request codes are ignored.
     */
    private const val REQUEST_CODE = 4213
    private const val TAG = "permission_helper"

    /** The permissions a file pick needs. */
    fun permissions(): Array<String> = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * An empty array counts as granted, so request calls onGranted at once for it.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermission(
        activity: FragmentActivity?,
        permissions: Array<String>,
        titleRes: Int,
        messageRes: Int,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit = {}
    ) {
        // A null activity returns without calling either callback.
        request(activity ?: return, permissions, titleRes, messageRes, onGranted, onDenied)
    }

    fun requestPermissions(
        context: FragmentActivity,
        permissions: Array<String>,
        message: Int,
        success: () -> Unit,
        failure: (List<String>) -> Unit
    ) = request(context, permissions, 0, message, success, failure)

    private fun request(
        activity: FragmentActivity,
        permissions: Array<String>,
        titleRes: Int,
        messageRes: Int,
        onGranted: () -> Unit,
        onDenied: (List<String>) -> Unit
    ) {
        if (hasPermissions(activity, permissions)) {
            onGranted()
            return
        }
        // The fragment is added with commitAllowingStateLoss, which, unlike commit, does not throw
        // after the activity has saved its state.
        val ask = {
            val fragment = RequestFragment().apply {
                this.permissions = permissions
                this.onGranted = onGranted
                this.onDenied = onDenied
            }
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }
        // One permission needing a rationale is enough. With messageRes 0 the dialog is skipped,
        // and titleRes 0 only drops the title. Cancel denies every requested permission, and
        // dismissing the dialog without a button calls neither callback.
        val rationale = permissions.any { activity.shouldShowRequestPermissionRationale(it) }
        if (rationale && messageRes != 0) {
            AlertDialog.Builder(activity).apply { if (titleRes != 0) setTitle(titleRes) }
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok) { _, _ -> ask() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onDenied(permissions.toList()) }
                .show()
        } else {
            ask()
        }
    }

    class RequestFragment : Fragment() {
        var permissions: Array<String> = emptyArray()
        var onGranted: () -> Unit = {}
        var onDenied: (List<String>) -> Unit = {}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The callbacks and permissions live only in fields, so a fragment recreated by the
            // system starts with an empty array and removes itself without a callback.
            if (permissions.isEmpty()) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            else requestPermissions(permissions, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            // A result missing for an index counts as denied: with [A, B] and results [GRANTED,
            // DENIED], denied is [B] and onDenied gets it.
            val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // The fragment is removed before the callbacks run. An empty permissions array, as an
            // interrupted request gives, reaches onDenied with an empty list.
            if (denied.isEmpty() && permissions.isNotEmpty()) onGranted() else onDenied(denied)
        }
    }
}
