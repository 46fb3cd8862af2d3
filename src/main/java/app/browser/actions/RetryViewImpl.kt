/*
 * Adapts the mini-app browser's host bridge to a Fragment screen that is held by weak reference.
 * Most bridge overrides only pass their arguments, in the same order, to an abstract method with
 * another name that a subclass implements. The parameter names on the two sides often differ, so
 * the position is what links them. The other overrides either build AlertDialogs on the host's
 * activity or do nothing. Every dialog path checks for a live host first; without one, it calls
 * the caller's cancel, error or dismiss callback at once, so the caller still gets an answer.
 */
package app.browser.actions

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import ads.AdsItem
import app.ads.AdResult
import app.entity.AppEntity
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
import app.webapp.WebApiAppRequest
import app.webapp.WebApiPost
import app.resources.SuperappHolder
import com.vk.dto.common.id.UserId
import com.vk.superapp.browser.ui.VkBrowserActivity
import groups.AppsGroup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import superapp.bridge.SuperappHostBridge
import superapp.browser.R
import ui.progress.ProgressDialog2
import ui.progress.ProgressDialogWrapper
import java.lang.ref.WeakReference

/**
 * The host bridge of the mini-app browser, run against the screen's host [F] (a Fragment) that
 * the browser hands in with [setHost]. The bridge's calls go on to the host actions under their
 * own names, which subclasses implement. Sheets and dialogs the kit shows itself, as plain dialogs
 * on the screen's activity.
 */
abstract class RetryViewImpl<F : Fragment> : SuperappHostBridge {

  /**
   * This reference does not keep the screen alive. Once the screen is collected, hostFragment
   * returns null and the dialog paths take their fallback.
   */
  private var host: WeakReference<F>? = null

  /** The screen the actions run against; null detaches it. */
  fun setHost(fragment: F?) {
    // Replaces any earlier host rather than adding another; passing null clears it.
    host = fragment?.let { WeakReference(it) }
  }

  /** Detaches [fragment] unless another screen is the host now. */
  fun releaseHost(fragment: F) {
    // The identity check stops an older screen from detaching a newer one. For example,
    // setHost(A), setHost(B), releaseHost(A) leaves B as the host.
    if (hostFragment() === fragment) host = null
  }

  protected fun hostFragment(): F? = host?.get()

  /**
   * Runs the action only while a host is alive; otherwise nothing happens.
   */
  protected fun withFragment(action: (F) -> Unit) {
    hostFragment()?.let(action)
  }

  protected fun showMessage(message: String) {
    // No toast is shown when there is no host or the host has no context.
    hostFragment()?.context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
  }

  abstract fun onOpenUrl(url: String, title: String, extra: String?)
  abstract fun createInfoView(fragment: Fragment): FragmentView
  abstract fun onLinkAction(webApiApplication: WebApiApplication?, url: String, requestCode: Int)
  abstract fun onWidgetAction(widget: CommunityWidget, requestCode: Int)
  abstract fun onPostAction(data: WebApiPost, post: String)
  abstract fun onPostOpened(data: WebApiPost)
  abstract fun onAppEvent(appId: Long, isAdd: Boolean, params: String)
  abstract fun loadArticle(article: AdsItem, skip_item: Boolean): Observable<AdResult>
  abstract fun openImagesPreview(position: Int, images: List<ImageGallery>): Boolean
  abstract fun prepareContext(context: Context)
  abstract fun createStoryBox(box: JSONObject, data: StoryBoxData): Disposable?
  abstract fun parseLinkBox(box: AppEntity, storyPostId: Long?, url: String?): Disposable?
  abstract fun openCommunityPicker(groups: List<AppsGroupsContainer>, requestCode: Int)
  abstract fun openProfile(context: Context, userId: UserId)
  abstract fun showTooltip(activity: Activity, rect: Rect, onClick: () -> Unit): SuperappHostBridge.Dismissible
  abstract fun openGames(context: Context)
  abstract fun openServices(context: Context)
  abstract fun openReports(appId: Long)
  abstract fun openVkPay(appId: String, action: String, params: String)
  abstract fun openFriendsPicker(multi: Boolean, requestCode: Int)
  abstract fun openRestoreSearch(token: String): Boolean
  abstract fun shareUrl(app: WebApiApplication, url: String, requestCode: Int)
  abstract fun showAddDialog(context: Context, data: WebApiAppRequest, onAdd: (String, Int) -> Unit, onDismiss: () -> Unit)
  abstract fun openQrScanner(requestCode: Int)

  /**
   * From here on, overrides forward by position. For example, showToast(request, message, extra)
   * reaches the subclass as onOpenUrl(request, message, extra).
   */
  override fun createFragmentView(fragment: Fragment) = createInfoView(fragment)

  override fun showToast(request: String, message: String, extra: String?) = onOpenUrl(request, message, extra)

  /**
   * The hidden flag arrives in onAppEvent as isAdd, and section arrives as params.
   */
  override fun onGroupEvent(id: Long, hidden: Boolean, section: String) = onAppEvent(id, hidden, section)

  /**
   * ignoreElements drops the emitted AdResult values. The caller sees only completion or the
   * error.
   */
  override fun createBannerView(banner: AdsItem, cancelable: Boolean): Completable =
    loadArticle(banner, cancelable).ignoreElements()

  override fun hasPermissions(type: Int, accounts: List<ImageGallery>) = openImagesPreview(type, accounts)

  override fun showAppsHint(context: Context) = prepareContext(context)

  override fun parseAppResponse(response: JSONObject, webApi: StoryBoxData) = createStoryBox(response, webApi)

  override fun createAppView(item: AppEntity, referrer: Long?, url: String?) = parseLinkBox(item, referrer, url)

  override fun notifyItemsChanged(items: List<AppsGroupsContainer>, index: Int) = openCommunityPicker(items, index)

  override fun openUserProfile(context: Context, userId: UserId) = openProfile(context, userId)

  override fun createGroupView(activity: Activity, anchor: Rect, onCancel: () -> Unit) =
    showTooltip(activity, anchor, onCancel)

  override fun openFavorites(context: Context) = openGames(context)

  override fun openRecommendations(context: Context) = openServices(context)

  override fun removeGroup(groupId: Long) = openReports(groupId)

  /**
   * The arguments arrive in openVkPay as appId, action and params, in that order.
   */
  override fun logEvent(category: String, action: String, source: String) = openVkPay(category, action, source)

  /**
   * enabled becomes multi and flag becomes requestCode.
   */
  override fun setNotificationsEnabled(enabled: Boolean, flag: Int) = openFriendsPicker(enabled, flag)

  override fun isAppInstalled(packageName: String) = openRestoreSearch(packageName)

  override fun showAppMenu(item: WebApiApplication, message: String, index: Int) = shareUrl(item, message, index)

  /**
   * showAddDialog hands a non-null Int, and the lambda passes it to onSelect, which accepts Int?.
   */
  override fun showCategoryPicker(
    context: Context,
    request: WebApiAppRequest,
    onSelect: (String, Int?) -> Unit,
    onDismiss: () -> Unit
  ) = showAddDialog(context, request, { name, index -> onSelect(name, index) }, onDismiss)

  override fun setTabIndex(index: Int) = openQrScanner(index)

  override fun showAddShortcut(item: WebApiApplication?, badge: String, index: Int) = onLinkAction(item, badge, index)

  override fun updateBadge(widget: CommunityWidget, count: Int) = onWidgetAction(widget, count)

  /**
   * The expanded flag is not read; each call returns a new ProgressDialogWrapper on the given
   * activity.
   */
  override fun getSheetView(activity: Activity, expanded: Boolean): ProgressDialog2 = ProgressDialogWrapper(activity)

  /**
   * Uses the host's context. Without a host, it returns ProgressDialog2.NO_OP instead of null; the
   * sheet flag is not read.
   */
  override fun getBottomSheet(sheet: Boolean): ProgressDialog2 =
    hostFragment()?.context?.let { ProgressDialogWrapper(it) } ?: ProgressDialog2.NO_OP

  /** A plain dialog on the screen's activity; without a screen it is not shown (null). */
  protected fun dialog(): AlertDialog.Builder? = hostFragment()?.activity?.let { AlertDialog.Builder(it) }

  override fun trackShortcut(menu: BottomSheetInfo) {
    // With no host, the sheet type's onCancel runs and the function returns; the elvis to Unit
    // covers a null type. A null isCancelable counts as cancelable. The cancel listener fires only
    // on back or an outside touch, not on button clicks.
    val dialog = dialog() ?: return menu.type?.onCancel() ?: Unit
    dialog.setTitle(menu.title).setMessage(menu.description).setCancelable(menu.isCancelable ?: true)
      .setOnCancelListener { menu.type?.onCancel() }
    menu.iconRes?.let { dialog.setIcon(it) }
    // Each of the three buttons is optional. A click runs only that button's clickListener.
    menu.positiveButton?.let { b -> dialog.setPositiveButton(b.title) { _, _ -> b.clickListener.onClick() } }
    menu.negativeButton?.let { b -> dialog.setNegativeButton(b.title) { _, _ -> b.clickListener.onClick() } }
    menu.neutralButton?.let { b -> dialog.setNeutralButton(b.title) { _, _ -> b.clickListener.onClick() } }
    dialog.show()
  }

  override fun loadGroups(
    group: AppsGroup,
    groups: Map<AppCategory, Boolean>,
    onComplete: (List<AppCategory>) -> Unit,
    onError: () -> Unit
  ) {
    // The keys are captured as a list so that dialog row i, intents[i] and checked[i] refer to the
    // same category. A missing or false map value starts unticked. For example, {A→true, B→false}
    // gives checked [true, false]; if B is then ticked, allow delivers [A, B].
    val intents = groups.keys.toList()
    val checked = intents.map { groups[it] == true }.toBooleanArray()
    // With no host, onError is called at once. In the dialog, deny and cancel also lead to
    // onError.
    val dialog = dialog() ?: return onError()
    // A row's label is the category's intent, or its subscribeId as text when intent is null.
    dialog.setTitle(dialog.context.getString(R.string.vk_apps_allow_messages, group.name))
      .setMultiChoiceItems(intents.map { it.intent ?: "${it.subscribeId}" }.toTypedArray(), checked) { _, i, on -> checked[i] = on }
      .setPositiveButton(R.string.vk_apps_access_allow) { _, _ -> onComplete(intents.filterIndexed { i, _ -> checked[i] }) }
      .setNegativeButton(R.string.vk_apps_access_disallow) { _, _ -> onError() }
      .setOnCancelListener { onError() }
      .show()
  }

  /**
   * Shows nothing and calls neither onClick nor onClose.
   */
  override fun showPromo(promoInfo: PromoInfo, onClick: () -> Unit, onClose: () -> Unit) {}

  /** The kit's sheet of [action]: its allow button is the listener's positive, deny its negative. */
  override fun showGroupAction(action: SuperappHostBridge.GroupAction, listener: BottomSheetInfo.SheetListener) {
    // With no host, only onCancel is called. Action types not listed below get the email-access
    // title.
    val dialog = dialog() ?: return listener.onCancel()
    val context = dialog.context
    when (action) {
      is SuperappHostBridge.GroupAction.GroupJoin -> dialog.setTitle(context.getString(R.string.vk_apps_join_group, action.group.name))
      is SuperappHostBridge.GroupAction.GroupMessage -> dialog.setTitle(context.getString(R.string.vk_apps_allow_messages, action.group.name))
      is SuperappHostBridge.GroupAction.HomeScreenShortcut -> dialog.setTitle(action.title).setMessage(action.subTitle)
      is SuperappHostBridge.GroupAction.Recommendation -> dialog.setTitle(action.title).setMessage(action.subtitle)
      else -> dialog.setTitle(R.string.vk_apps_email_access)
    }
    // Cancelling reaches onCancel, which is separate from deny's onNegative.
    dialog.setPositiveButton(R.string.vk_apps_access_allow) { _, _ -> listener.onPositive() }
      .setNegativeButton(R.string.vk_apps_access_disallow) { _, _ -> listener.onNegative() }
      .setOnCancelListener { listener.onCancel() }
      .show()
  }

  /**
   * Does nothing, and the listener is never called.
   */
  override fun updateGroupLists(
    groups: List<ScopeItem>,
    items: List<ScopeItem>,
    listener: SuperappHostBridge.GroupUpdateListener
  ) {}

  override fun openUrl(url: String) {}

  override fun showShortcutDialog(shortcut: ShortcutData, title: String) {}

  override fun openAppWithLink(context: Context, item: WebApiApplication, url: WebAppEmbeddedUrl, link: String?) {}

  /** A dialog's actions as its buttons, a sheet's as a list; the chosen one goes to [listener]. */
  override fun showActionMenu(sheet: Popup, listener: SuperappHostBridge.MenuDismissListener) {
    // The dismiss listener fires on every close, so after a chosen action the listener gets
    // onMenuAction and then onDismiss. Without a host, only onDismiss is called.
    val dialog = dialog() ?: return listener.onDismiss()
    when (sheet) {
      is Popup.Dialog -> {
        dialog.setTitle(sheet.title).setMessage(sheet.message)
        sheet.positive?.let { a -> dialog.setPositiveButton(a.title) { _, _ -> listener.onMenuAction(a) } }
        sheet.negative?.let { a -> dialog.setNegativeButton(a.title) { _, _ -> listener.onMenuAction(a) } }
        sheet.neutral?.let { a -> dialog.setNeutralButton(a.title) { _, _ -> listener.onMenuAction(a) } }
      }
      is Popup.Sheet -> dialog.setTitle(sheet.title)
        .setItems(sheet.actions.map { it.title }.toTypedArray()) { _, i -> listener.onMenuAction(sheet.actions[i]) }
    }
    dialog.setOnDismissListener { listener.onDismiss() }.show()
  }

  /**
   * Does nothing, and the listener is never called.
   */
  override fun showActivityActionMenu(activity: Activity, sheet: Popup, listener: SuperappHostBridge.MenuDismissListener) {}

  override fun hideShortcut(shortcut: ShortcutData) {}

  /**
   * Does nothing; the listener never receives an answer.
   */
  override fun showConfirmation(
    accessToken: String,
    profile: UserShortInfo,
    app: WebApiApplication,
    listener: SuperappHostBridge.ActionListener
  ) {}

  override fun openWebApp(
    app: WebApiApplication,
    url: WebAppEmbeddedUrl,
    webApi: Long,
    message: Int?,
    callback: SuperappHostBridge.OpenWebAppCallback,
    url2: String?
  ) {
    // Without a host activity, the application context is used to open the app. onSuccess is
    // called right after the open call returns, without waiting for the app.
    VkBrowserActivity.openApp(hostFragment()?.activity ?: SuperappHolder.getApplication(), app)
    callback.onSuccess()
  }

  override fun shareText(context: Context, message: String) {}
}
