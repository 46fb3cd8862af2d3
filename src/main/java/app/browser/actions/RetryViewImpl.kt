package app.browser.actions

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.widget.Toast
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
import com.vk.dto.common.id.UserId
import groups.AppsGroup
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import org.json.JSONObject
import superapp.bridge.SuperappHostBridge
import ui.progress.ProgressDialog2
import ui.progress.ProgressDialogWrapper
import java.lang.ref.WeakReference

/**
 * The host bridge of the mini-app browser, run against the screen's host [F] (a Fragment) that
 * the browser hands in with [setHost]. The bridge's calls go on to the host actions under their
 * own names, which subclasses implement; calls that need a host UI of their own do nothing here.
 */
abstract class RetryViewImpl<F : Fragment> : SuperappHostBridge {

  private var host: WeakReference<F>? = null

  /** The screen the actions run against; null detaches it. */
  fun setHost(fragment: F?) {
    host = fragment?.let { WeakReference(it) }
  }

  protected fun hostFragment(): F? = host?.get()

  protected fun withFragment(action: (F) -> Unit) {
    hostFragment()?.let(action)
  }

  protected fun showMessage(message: String) {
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

  override fun createFragmentView(fragment: Fragment) = createInfoView(fragment)

  override fun showToast(request: String, message: String, extra: String?) = onOpenUrl(request, message, extra)

  override fun onGroupEvent(id: Long, hidden: Boolean, section: String) = onAppEvent(id, hidden, section)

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

  override fun logEvent(category: String, action: String, source: String) = openVkPay(category, action, source)

  override fun setNotificationsEnabled(enabled: Boolean, flag: Int) = openFriendsPicker(enabled, flag)

  override fun isAppInstalled(packageName: String) = openRestoreSearch(packageName)

  override fun showAppMenu(item: WebApiApplication, message: String, index: Int) = shareUrl(item, message, index)

  override fun showCategoryPicker(
    context: Context,
    request: WebApiAppRequest,
    onSelect: (String, Int?) -> Unit,
    onDismiss: () -> Unit
  ) = showAddDialog(context, request, { name, index -> onSelect(name, index) }, onDismiss)

  override fun setTabIndex(index: Int) = openQrScanner(index)

  override fun showAddShortcut(item: WebApiApplication?, badge: String, index: Int) = onLinkAction(item, badge, index)

  override fun updateBadge(widget: CommunityWidget, count: Int) = onWidgetAction(widget, count)

  override fun getSheetView(activity: Activity, expanded: Boolean): ProgressDialog2 = ProgressDialogWrapper(activity)

  override fun getBottomSheet(sheet: Boolean): ProgressDialog2 =
    hostFragment()?.context?.let { ProgressDialogWrapper(it) } ?: ProgressDialog2.NO_OP

  override fun trackShortcut(menu: BottomSheetInfo) {}

  override fun loadGroups(
    group: AppsGroup,
    groups: Map<AppCategory, Boolean>,
    onComplete: (List<AppCategory>) -> Unit,
    onError: () -> Unit
  ) {}

  override fun showPromo(promoInfo: PromoInfo, onClick: () -> Unit, onClose: () -> Unit) {}

  override fun showGroupAction(action: SuperappHostBridge.GroupAction, listener: BottomSheetInfo.SheetListener) {}

  override fun updateGroupLists(
    groups: List<ScopeItem>,
    items: List<ScopeItem>,
    listener: SuperappHostBridge.GroupUpdateListener
  ) {}

  override fun openUrl(url: String) {}

  override fun showShortcutDialog(shortcut: ShortcutData, title: String) {}

  override fun openAppWithLink(context: Context, item: WebApiApplication, url: WebAppEmbeddedUrl, link: String?) {}

  override fun showActionMenu(sheet: Popup, listener: SuperappHostBridge.MenuDismissListener) {}

  override fun showActivityActionMenu(activity: Activity, sheet: Popup, listener: SuperappHostBridge.MenuDismissListener) {}

  override fun hideShortcut(shortcut: ShortcutData) {}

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
  ) {}

  override fun shareText(context: Context, message: String) {}
}
