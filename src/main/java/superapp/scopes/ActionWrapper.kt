/*
 * GetScopes runs first, and the dialog is built only once its names arrive; the checked array is
 * shared by the row listener and the OK button.
 */
package superapp.scopes

import android.app.AlertDialog
import android.content.Context
import app.browser.actions.PickerCallback
import app.model.WebApiApplication
import app.request2.GetScopes
import permissions.ScopeType

/**
 * One scope-grant request of a mini app: the scopes it asks for are named by the server's scope
 * list for [scopeType] (unknown ones are left out) and offered in a dialog, all checked; the
 * callback gets the ones left checked, a cancel, or the loading error.
 */
class ActionWrapper(
    private val context: Context,
    private val application: WebApiApplication,
    val scopeType: ScopeType
) {
    fun execute(context: Context, scopes: List<String>, callback: PickerCallback) {
        // Requests the names for this scope type; the names reach the first lambda, and a failure
        // goes straight to onError.
        GetScopes(scopeType.type).execute()
            .subscribe({ names ->
                val lookup = ScopeLookup(names)
                // Requested scopes that the lookup maps to null are dropped, so items can be
                // shorter than scopes but keeps their order.
                val items = scopes.mapNotNull(lookup)
                // When nothing is left to ask, the callback gets an empty selection at once and no
                // dialog opens.
                if (items.isEmpty()) {
                    callback.onSelected(emptyList())
                    return@subscribe
                }
                // Every row starts ticked, and OK reads this array. For example, three items with
                // the second unticked give the first and third scope.
                val checked = BooleanArray(items.size) { true }
                AlertDialog.Builder(context)
                    .setTitle(application.title)
                    .setMultiChoiceItems(items.map { it.description }.toTypedArray(), checked) { _, which, isChecked ->
                        checked[which] = isChecked
                    }
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        callback.onSelected(items.filterIndexed { i, _ -> checked[i] }.map { it.scope })
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onCancel() }
                    .setOnCancelListener { callback.onCancel() }
                    .show()
            }, { callback.onError(it) })
    }
}
