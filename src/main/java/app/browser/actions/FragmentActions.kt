/*
 * Maps web-app bridge requests to Android screens that are launched from a host fragment. Most
 * actions first get the fragment through hostFragment() or withFragment. When there is no fragment
 * or context, most return without doing anything. Pickers, payment and restore search send their
 * outcome back to the fragment's onActivityResult under a request code. That code is either passed
 * in by the caller or declared in the companion. Link-type fallbacks go through ServiceLocator's
 * link opener, and subclasses must supply showBanInfo. Many other hooks are empty or return never
 * or null.
 */
package app.browser.actions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import androidx.fragment.app.Fragment
import app.ads.AdResult
import ads.AdsItem
import nu.BanInfo
import app.entity.AppEntity
import app.core.AuthActivityArgs
import app.info.AppInfo
import device.SystemInfo
import app.views.FragmentView
import app.model.AppsGroupsContainer
import app.model.ImageGallery
import app.model.WebApiApplication
import app.apps.FriendsUseApp
import res.StringIds
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import app.valvato.ValueRelay
import app.search.people.PeopleSearchFragment
import app.share.superapp.ShareResult
import app.superapp.browser.PaymentBrowserFragment
import app.ui.util.appendEmptyPath
import androidx.core.net.toUri
import app.webapp.CommunityWidget
import app.webapp.StoryBoxData
import app.webapp.WebApiAppRequest
import app.webapp.WebApiPost
import com.vk.dto.common.id.UserId
import com.vk.search.restore.VkRestoreSearchActivity
import com.vk.superapp.apps.SuperappCatalogActivity
import com.vk.superapp.browser.internal.ui.communitypicker.VkCommunityPickerActivity
import com.vk.superapp.browser.internal.ui.friends.VkFriendsPickerActivity
import com.vk.superapp.browser.ui.VkBrowserActivity
import com.vk.superapp.browser.ui.VkImagesPreviewActivity
import org.json.JSONObject
import superapp.bridge.ServiceLocator
import superapp.bridge.SuperappHostBridge
import ui.progress.BaseFragmentActivity

abstract class FragmentActions : RetryViewImpl<Fragment>() {

  override fun onOpenUrl(url: String, title: String, extra: String?) {}

  override fun createInfoView(fragment: Fragment): FragmentView = FriendsUseApp(fragment)

  override fun onLinkAction(webApiApplication: WebApiApplication?, url: String, requestCode: Int) {}

  /** The widget's preview dialog; its answer reaches the screen as the result of [requestCode]. */
  override fun onWidgetAction(widget: CommunityWidget, requestCode: Int) {
    // Without a host fragment nothing is shown. If dialog() yields null the call chain stops, and
    // no result is delivered at all.
    val f = hostFragment() ?: return
    // Each way out of the dialog calls the fragment's onActivityResult directly, with no activity
    // launched. Allow gives RESULT_OK, while disallow and cancel (back press or tapping outside)
    // both give RESULT_CANCELED.
    dialog()?.setTitle(f.getString(superapp.browser.R.string.vk_apps_widget_preview, widget.appName, widget.groupName))
      ?.setPositiveButton(superapp.browser.R.string.vk_apps_access_allow) { _, _ -> f.onActivityResult(requestCode, Activity.RESULT_OK, null) }
      ?.setNegativeButton(superapp.browser.R.string.vk_apps_access_disallow) { _, _ -> f.onActivityResult(requestCode, Activity.RESULT_CANCELED, null) }
      ?.setOnCancelListener { f.onActivityResult(requestCode, Activity.RESULT_CANCELED, null) }
      ?.show()
  }

  override fun onPostAction(data: WebApiPost, post: String) {}

  override fun onPostOpened(data: WebApiPost) {}

  /**
   * This base class gives no default way to present a ban, so each concrete subclass must choose
   * one.
   */
  abstract fun showBanInfo(banInfo: BanInfo)

  override fun onAppEvent(appId: Long, isAdd: Boolean, params: String) {}

  /**
   * Observable.never() emits nothing and never completes, so a subscriber never receives an ad
   * result from this class.
   */
  override fun loadArticle(article: AdsItem, skip_item: Boolean): Observable<AdResult> = Observable.never()

  override fun addToFavorites(app: WebApiApplication) {
    // The friends picker opens in invite mode for this app's id, and the selection returns to the
    // fragment under ADD_FAVORITE_FRIEND. Nothing happens when the fragment has no activity.
    withFragment { f ->
      f.activity?.let { f.startActivityForResult(VkFriendsPickerActivity.createInviteIntent(it, app.id), ADD_FAVORITE_FRIEND) }
    }
  }

  override fun openImagesPreview(position: Int, images: List<ImageGallery>): Boolean {
    // The return value depends only on the list. It is true for any non-empty list and false for
    // an empty one, in which case nothing is launched.
    if (images.isNotEmpty()) {
      withFragment { f ->
        f.activity?.let { it.startActivity(VkImagesPreviewActivity.createIntent(it, images, position)) }
      }
      return true
    }
    return false
  }

  override fun prepareContext(context: Context) {}

  override fun createStoryBox(box: JSONObject, data: StoryBoxData): Disposable? = null

  override fun parseLinkBox(box: AppEntity, storyPostId: Long?, url: String?): Disposable? = null

  override fun openCommunityPicker(groups: List<AppsGroupsContainer>, requestCode: Int) {
    hostFragment()?.let { f ->
      try {
        // requireContext throws when the fragment is detached. That exception and any launch
        // failure both land in the catch below.
        f.startActivityForResult(VkCommunityPickerActivity.createIntent(f.requireContext(), groups), requestCode)
      } catch (e: Exception) {
        // The error message appears only if the fragment still has a context.
        f.context?.let { showMessage(it.getString(StringIds.appsErrorHasOccured)) }
      }
    }
  }

  override fun openProfile(context: Context, userId: UserId) {
    ServiceLocator.linkOpener().open(
        context, "https://${AuthActivityArgs.domain()}/id${userId.value}".toUri())
  }

  override fun showTooltip(activity: Activity, rect: Rect, onClick: () -> Unit): SuperappHostBridge.Dismissible {
    return object : SuperappHostBridge.Dismissible {
      override fun dismiss() {

      }
    }
  }

    override fun openGames(context: Context) {
    try {
      // Only the games path passes true. If starting the catalog throws, the /games page on the
      // same domain opens through the link opener instead.
      SuperappCatalogActivity.start(context, true)
    } catch (e: Exception) {
      ServiceLocator.linkOpener().open(context, "https://${AuthActivityArgs.domain()}/games".toUri())
    }
  }

  override fun openServices(context: Context) {
    try {
      // If the catalog activity cannot start, this falls back to the /services page on the same
      // domain.
      SuperappCatalogActivity.start(context)
    } catch (e: Exception) {
      ServiceLocator.linkOpener().open(context, "https://${AuthActivityArgs.domain()}/services".toUri())
    }
  }

    override fun openReports(appId: Long) {
    // The URL is the https reports path on the AppInfo.Domain host, followed by lang from the
    // system language, type=app and app_id. For example, appId 42 adds app_id=42. It opens in the
    // browser activity without a result.
    hostFragment()?.let {
      it.context?.let { ctx ->
        VkBrowserActivity.openUrl(
            ctx, Uri.Builder().scheme("https").authority(AppInfo.Domain.host()).appendPath("reports")
            .appendEmptyPath()
            .appendQueryParameter("lang", SystemInfo.language())
            .appendQueryParameter("type", "app")
            .appendQueryParameter("app_id", "$appId")
            .build().toString()
        )
      }
    }
  }

  override fun openVkPay(appId: String, action: String, params: String) {
    // When the pay feature is off, the call does nothing.
    if (ServiceLocator.config().features().isPayEnabled()) {
      withFragment { f ->
        val url = "vkpay&hash=${Uri.encode("aid=$appId&action=$action$params")}"
        // The payment screen starts for result under PAYMENT, so the fragment sees its outcome
        // with that code.
        BaseFragmentActivity.startForResult(
            f, VkBrowserActivity::class.java, PaymentBrowserFragment::class.java,
            PaymentBrowserFragment.Builder(url).setForResult().args, PAYMENT
        )
      }
    }
  }

  override fun openFriendsPicker(multi: Boolean, requestCode: Int) {
    withFragment { f ->
      f.activity?.let {
        f.startActivityForResult(VkFriendsPickerActivity.createIntent(it, multi), requestCode)
      }
    }
  }

  /**
   * Returns false when there is no host fragment. Otherwise it is true whenever startForResult
   * returns a non-null value.
   */
  override fun openRestoreSearch(token: String) =
    hostFragment()?.let { f ->
      BaseFragmentActivity.startForResult(
          f, VkRestoreSearchActivity::class.java, PeopleSearchFragment::class.java,
          PeopleSearchFragment.newArgs(token), RESTORE
      )
    } != null

  override fun shareUrl(app: WebApiApplication, url: String, requestCode: Int) {
    hostFragment()?.let { f ->
      f.context?.let { ctx ->
        val target = Intent().apply {
          action = Intent.ACTION_SEND
          type = "text/plain"
          putExtra(Intent.EXTRA_TEXT, url)
        }
        val title = ctx.getString(StringIds.shareTitle)
        val chooser = Intent.createChooser(target, title)

        // Try to invoke the intent.
        if (ctx.packageManager.resolveActivity(chooser, 0) != null) {
          ctx.startActivity(chooser)
          // Success is emitted as soon as the chooser opens, before the user picks a target or
          // shares anything.
          ValueRelay.getEmpty().accept(ShareResult.ShareResultSuccess())
        } else {
          showMessage(ctx.getString(StringIds.appsErrorHasOccured))
          // The error result goes to the same relay as the success result, so listeners always get
          // exactly one outcome per attempt that has a context.
          ValueRelay.getEmpty().accept(ShareResult.ShareResultError())
        }
      }
    }
  }

  override fun showAddDialog(context: Context, data: WebApiAppRequest, onAdd: (String, Int) -> Unit, onDismiss: () -> Unit) {
  }

  override fun openQrScanner(requestCode: Int) {
    hostFragment()?.let { f ->
      try {
        // This implicit action is limited to this app's own package, so only a component inside
        // the same app can receive it. When none does, the start throws and the catch shows the
        // generic error.
        val intent = Intent("com.vk.camera.SCAN_QR")
        f.startActivityForResult(
            intent.apply { `package` = f.context?.packageName }, requestCode
        )
      } catch (e: Exception) {
        f.context?.let {
          showMessage(it.getString(StringIds.appsErrorHasOccured))
        }
      }
    }
  }

  companion object {
    /**
     * These are the request codes the fragment's results come back under. ADD_FAVORITE_FRIEND is
     * used by addToFavorites, PAYMENT by openVkPay and RESTORE by openRestoreSearch. RESTORE is
     * public so code outside this class can match it.
     */
    protected const val ADD_FAVORITE_FRIEND = 115
    private const val PAYMENT = 104
    const val RESTORE = 117
  }
}
