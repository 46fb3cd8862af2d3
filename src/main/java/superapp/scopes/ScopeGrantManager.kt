/*
 * Starts a scope grant for a web app. With no group id, it builds an app-scoped ActionWrapper and
 * runs it at once. With a group id, it first loads the group's info and then runs a group-scoped
 * wrapper. Errors from loading the group go to the callback's onError.
 */
package superapp.scopes

import android.content.Context
import app.browser.actions.PickerCallback
import app.model.WebApiApplication
import permissions.AppScopeType
import permissions.GroupScopeType
import superapp.bridge.ServiceLocator

class ScopeGrantManager(private val context: Context) {
    /**
     * An app's request gets a wrapper of its own (its dialog names that app); the group wrapper is
     * created on first use and then reused for later groups.
     */
    private var appGrantRequest: ActionWrapper? = null
    private var groupGrantRequest: ActionWrapper? = null

    fun requestScopes(
        scopesList: List<String>,
        groupId: Long?,
        app: WebApiApplication,
        callback: PickerCallback
    ) {
        // Every app request builds a new app wrapper, which replaces the previous one.
        if (groupId == null) {
            appGrantRequest = ActionWrapper(
                context = context,
                application = app,
                scopeType = AppScopeType(app.title)
            )

            appGrantRequest?.execute(context, scopesList, callback)
        } else {
            fetchGroupScopes(scopesList, app, groupId, callback)
        }
    }

    private fun fetchGroupScopes(
        scopesList: List<String>,
        app: WebApiApplication,
        groupId: Long,
        callback: PickerCallback
    ) {
        // The wrapper runs only after the group info arrives, and it uses the id from that loaded
        // group.
        ServiceLocator.getAppsApi()
            .loadGroupsInfo(groupId)
            .subscribe({ group ->
                if (groupGrantRequest == null) {
                    groupGrantRequest = ActionWrapper(
                        context = context,
                        application = app,
                        scopeType = GroupScopeType(group.id)
                    )
                } else {
                    (groupGrantRequest?.scopeType as GroupScopeType).update(group.id)
                }
                groupGrantRequest?.execute(context, scopesList, callback)
            }, { throwable ->
                callback.onError(throwable)
            })
    }
}
