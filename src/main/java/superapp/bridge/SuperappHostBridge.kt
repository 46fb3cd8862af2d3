/*
 * Declares what the kit asks the host app to do: build fragment and sheet views, open URLs,
 * profiles, favorites and web apps, show menus, toasts, promos and dialogs, load and update
 * groups, and log events. Results come back through lambdas, nested listener interfaces or
 * returned Rx handles, so calls can return before the user acts. Among top-level methods only
 * showClipBox has a default body; every other one must be implemented. Nested sealed actions
 * describe what a group sheet offers.
 */
package superapp.bridge

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import androidx.fragment.app.Fragment
import ads.AdsItem
import app.entity.AppEntity
import groups.AppsGroup
import app.model.AppCategory
import app.model.AppsGroupsContainer
import app.model.ImageGallery
import app.model.PromoInfo
import app.model.WebApiApplication
import app.model.WebAppEmbeddedUrl
import app.users.UserShortInfo
import app.views.FragmentView
import app.webapp.BottomSheetInfo
import app.webapp.CommunityWidget
import app.webapp.Popup
import app.webapp.ScopeItem
import app.webapp.ShortcutData
import app.webapp.StoryBoxData
import clips.ClipRequest
import app.webapp.WebApiAppRequest
import com.vk.dto.common.id.UserId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import ui.progress.ProgressDialog2

interface SuperappHostBridge {

    fun createFragmentView(fragment: Fragment): FragmentView

    fun trackShortcut(menu: BottomSheetInfo)

    /**
     * Reports the resulting category list through onComplete, or calls onError with no details;
     * the map pairs each category with a Boolean flag.
     */
    fun loadGroups(
        group: AppsGroup,
        groups: Map<AppCategory, Boolean>,
        onComplete: (List<AppCategory>) -> Unit,
        onError: () -> Unit
    )

    fun showPromo(promoInfo: PromoInfo, onClick: () -> Unit, onClose: () -> Unit)

    fun onGroupEvent(id: Long, hidden: Boolean, section: String)

    fun showGroupAction(action: GroupAction, listener: BottomSheetInfo.SheetListener)

    fun showToast(request: String, message: String, extra: String?)

    fun isAppInstalled(packageName: String): Boolean

    fun showCategoryPicker(
        context: Context,
        request: WebApiAppRequest,
        onSelect: (String, Int?) -> Unit,
        onDismiss: () -> Unit
    )

    fun showAddShortcut(item: WebApiApplication?, badge: String, index: Int)

    /**
     * Results reach listener through onGroupsChanged or onGroupsLoaded rather than being returned.
     */
    fun updateGroupLists(
        groups: List<ScopeItem>,
        items: List<ScopeItem>,
        listener: GroupUpdateListener
    )

    fun openUrl(url: String)

    fun updateBadge(widget: CommunityWidget, count: Int)

    fun notifyItemsChanged(items: List<AppsGroupsContainer>, index: Int)

    fun openUserProfile(context: Context, userId: UserId)

    fun openFavorites(context: Context)

    fun showShortcutDialog(shortcut: ShortcutData, title: String)

    fun showAppMenu(item: WebApiApplication, message: String, index: Int)

    fun getSheetView(activity: Activity, expanded: Boolean): ProgressDialog2

    fun openAppWithLink(
        context: Context,
        item: WebApiApplication,
        url: WebAppEmbeddedUrl,
        link: String?
    )

    /**
     * The returned Dismissible lets the caller close the view later; onCancel is supplied
     * separately for cancellation.
     */
    fun createGroupView(activity: Activity, anchor: Rect, onCancel: () -> Unit): Dismissible

    fun addToFavorites(item: WebApiApplication)

    fun hasPermissions(type: Int, accounts: List<ImageGallery>): Boolean

    fun setTabIndex(index: Int)

    /**
     * Chosen actions arrive through listener.onMenuAction; onDismiss needs no override because it
     * defaults to Unit.
     */
    fun showActionMenu(sheet: Popup, listener: MenuDismissListener)

    fun showActivityActionMenu(activity: Activity, sheet: Popup, listener: MenuDismissListener)

    /**
     * Returns null when the response yields no Disposable.
     */
    fun parseAppResponse(response: JSONObject, webApi: StoryBoxData): Disposable?

    /** Opens the clip editor for mini-app [appId]; null when the host has none. */
    fun showClipBox(request: ClipRequest, appId: Long, requestId: String): Disposable? = null

    /**
     * A null result means there is nothing to hold; otherwise disposing the returned handle stops
     * the work it tracks.
     */
    fun createAppView(item: AppEntity, referrer: Long?, url: String?): Disposable?

    fun setNotificationsEnabled(enabled: Boolean, flag: Int)

    fun logEvent(category: String, action: String, source: String)

    fun removeGroup(groupId: Long)

    fun getBottomSheet(sheet: Boolean): ProgressDialog2

    fun hideShortcut(shortcut: ShortcutData)

    /**
     * The returned Completable signals only completion or error and carries no value.
     */
    fun createBannerView(banner: AdsItem, cancelable: Boolean): Completable

    fun showAppsHint(context: Context)

    fun showConfirmation(
        accessToken: String,
        profile: UserShortInfo,
        app: WebApiApplication,
        listener: ActionListener
    )

    fun openRecommendations(context: Context)

    /**
     * Has three callbacks with no defaults; showConfirmation reports the user's response through
     * them.
     */
    interface ActionListener {
        fun onDismiss()

        fun onAction()

        fun onCancel()
    }

    interface Dismissible {
        fun dismiss()
    }

    interface GroupUpdateListener {
        fun onGroupsChanged(
            groups: List<ScopeItem>,
            items: List<ScopeItem>
        )

        fun onGroupsLoaded(groups: List<ScopeItem>)
    }

    interface MenuDismissListener {
        fun onMenuAction(action: Popup.Action)
        fun onDismiss() = Unit
    }

    /**
     * Sealed, so a when over GroupAction can be exhaustive without an else branch; two variants
     * carry a group, two carry display text, and three are stateless singletons.
     */
    sealed class GroupAction {

        data class GroupJoin(val group: AppsGroup) : GroupAction()
        data class GroupMessage(val group: AppsGroup) : GroupAction()

        data class HomeScreenShortcut(
            val imageUrl: String,
            val title: String,
            val subTitle: String
        ) : GroupAction()

        data class Recommendation(
            val title: String,
            val subtitle: String
        ) : GroupAction()

        /**
         * Objects rather than data classes because they hold no state, so they compare by
         * identity.
         */
        object NoOpAction : GroupAction()
        object CloseAction : GroupAction()
        object CancelAction : GroupAction()

    }

    interface OpenWebAppCallback {
        companion object DefaultCallbackHolder {
            /**
             * Shared instance whose members all keep their Unit defaults; openWebApp uses it when
             * no callback is passed.
             */
            val EMPTY_CALLBACK = object : OpenWebAppCallback {}
        }

        fun onDismiss2() = Unit
        fun onCancel2() = Unit
        fun onSuccess() = Unit
    }

    /**
     * Only app, url and webApi are required; message and url2 default to null, and callback to the
     * shared empty one.
     */
    fun openWebApp(
        app: WebApiApplication,
        url: WebAppEmbeddedUrl,
        webApi: Long,
        message: Int? = null,
        callback: OpenWebAppCallback = OpenWebAppCallback.EMPTY_CALLBACK,
        url2: String? = null
    )

    fun shareText(context: Context, message: String)
}
