/*
 * Passes the intents a user picks in the group dialog to the owner's saveIntentsOf, together with
 * the group the dialog was built for.
 */
package app.access

import app.model.GroupIntent
import groups.AppsGroup

internal class AllowedIntentsHandler(owner: AllowMessagesFromGroupPermission, private val params: AppsGroup) :
        (List<GroupIntent>) -> Unit {

    private val outer = owner

    override fun invoke(allowedIntents: List<GroupIntent>) {
        outer.saveIntentsOf(params, allowedIntents)
    }

}
