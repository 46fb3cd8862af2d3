/*
 * Runs a consent screen for a mini-app. The constructor wires up the title, the background, the
 * continue and "more" buttons and the terms text, then registers a menu listener with the
 * presenter. Pressing continue fetches app info. On success it marks the view authorized, releases
 * the presenter's permissions and loads the app URL. The terms link, the policy link and the
 * consent sheet all get their permissions through loadPermissions, which caches what it receives.
 * Call dispose when the view is no longer used: it unregisters the listener and cancels the
 * subscriptions collected in one CompositeDisposable.
 */
package app.daldenix.consent

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import chat.model.AdsState
import auth.BrowserAuthState
import app.bottomsheet.BottomSheet
import app.superapp.browser.MiniAppBrowserView
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.VkLoadingButton
import com.vk.auth.ui.consent.VkConsentView
import device.DimensionUtils
import app.ui.ThemeDrawables
import app.ext.addTo
import app.ext.layoutInflater
import app.ext.getThemeColor
import app.ext.hide
import app.ext.isVisible
import ext.setClickListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import legal.LegalInfoOpenerBase
import app.dormelix.DormeLixListener
import app.dormelix.DormeLixView
import menu.MenuStateListener
import app.model.AppPermissions
import app.model.WebApiApplication
import app.auth.AuthPictureProvider
import res.ColorIds
import res.LayoutIds
import res.StringIds
import res.ViewIds
import sheettheme.applyTheme
import app.bottomsheet2.ViewHeightSheetStrategy
import superapp.bridge.ServiceLocator
import vkconsent.ConsentData
import vkconsent.ConsentRequests
import browser.bridge.BrowserView

class DaldeNixConsentView(
    view: View,
    vkUiPresenter: BrowserView.BrowserPresenter,
    private val browserView: MiniAppBrowserView
) {

    private val rootView = view
    private val presenter = vkUiPresenter
    private val context = view.context
    private val disposables = CompositeDisposable()
    private val legalInfoOpener = LegalInfoOpener(view.context)
    /**
     * When any menu closes while the consent view is visible and consent has not been given, this
     * listener asks the callback to dismiss. Opening a menu has no effect.
     */
    private val keyboardListener = object : MenuStateListener {

        override fun onMenuClosed(itemId: Long) {
            if (rootView.isVisible() && !isAuthorized) {
                callback?.onDismissRequested()
            }
        }

        override fun onMenuOpened(itemId: Long) {

        }
    }
    /**
     * This is declared before termsSpan because that initializer sets this button's click listener
     * and reads its text. Kotlin runs property initializers from top to bottom.
     */
    private val continueButton: VkLoadingButton = view.findViewById(ViewIds.vk_apps_vkc_continue)
    /**
     * This is a getter, so presenter.adsState is read again on every use and may be null. Every
     * caller uses a safe call.
     */
    private val callback: AdsState?
        get() = presenter.adsState
    /**
     * Only onAuthorized sets this, and nothing resets it. Once consent is accepted, menu closes
     * stop requesting dismissal.
     */
    private var authorized = false
    val isAuthorized: Boolean
        get() = authorized
    /**
     * It is volatile because loadPermissions writes it inside doOnNext, which runs on whatever
     * thread the permission stream emits on.
     */
    @Volatile private var cachedPermissions: AppPermissions? = null
    /**
     * The initializer also sets the title from the app title, the themed background and both
     * button click listeners. Only the resulting DormeLixView is kept, so that dispose can call
     * clearLinks on it.
     */
    private val termsSpan: DormeLixView = run {
        val titleView = view.findViewById<TextView>(ViewIds.title)
        val openDialogButton = view.findViewById<View>(ViewIds.btn_more)
        val consentView = view.findViewById<TextView>(ViewIds.tv_terms)
        val dormeLixListener = object : DormeLixListener {

            private var enabled = true

            // Each click starts a new load, cached or fetched. The subscription goes into
            // disposables, so dispose cancels a pending one.
            override fun onPolicyClicked() {
                val observable = loadPermissions()
                observable.subscribe(::showPrivacyPolicy, ::showError).addTo(disposables)
            }

            override fun onTermsClicked() {
                val observable = loadPermissions()
                observable.subscribe(::showTerms, ::showError).addTo(disposables)
            }

            private fun showPrivacyPolicy(permissions: AppPermissions) {
                openUrl(permissions.privacyPolicyLink ?: "")
                callback?.onPrivacyPolicyOpened()
            }

            private fun showTerms(permissions: AppPermissions) {
                openUrl(permissions.termsLink ?: "")
                callback?.onTermsOpened()
            }

            // Malformed links are ignored silently
            private fun openUrl(url: String) {
                val link = try {
                    Uri.parse(url)
                } catch (t: Throwable) {
                    null
                }
                if (link != null) {
                    ServiceLocator.getLinkOpener().openUri(context, link)
                }
            }
        }
        titleView.text = context.getString(StringIds.consent_title, presenter.app.title)
        rootView.background = ThemeDrawables.createIcon(context)
        continueButton.setClickListener { requestAppInfo() }
        // Loading is switched on at subscribe and off at terminate, which covers both success and
        // error. The sheet is built from the same permissions the terms links use.
        openDialogButton.setClickListener {
            val observable = buildConsentObservable()
            val doOnTerminate = observable
                .doOnSubscribe { setLoading(true) }
                .doOnTerminate { setLoading(false) }
            doOnTerminate.subscribe(::showConsentSheet, ::showError)
        }
        // It is constructed with the continue button's current label, which is why continueButton
        // must already be initialized here.
        DormeLixView(
            dormeLixListener,
            consentView,
            continueButton.text?.toString() ?: "",
            underline = false,
            linkColor = context.getThemeColor(ColorIds.link_color)
        )
    }

    init {
        // Registered first so it is notified before the other listeners
        presenter.menuItems.add(0, keyboardListener)
    }

    /**
     * After this call, a disposed CompositeDisposable disposes at once anything later added
     * through addTo. Clicks that arrive after dispose therefore cannot keep a subscription alive.
     */
    fun dispose() {
        presenter.menuItems -= keyboardListener
        disposables.dispose()
        termsSpan.clearLinks()
    }

    /**
     * This only hides the root and reports the dismissal. It neither disposes subscriptions nor
     * unregisters the listener.
     */
    fun onHidden() {
        rootView.hide()
        callback?.onDismissed()
    }

    /**
     * This class is the consent sheet's legal-link delegate. Each override keeps the base behavior
     * and then reports the matching event to the callback, which may be null.
     */
    private inner class LegalInfoOpener(context: Context) : LegalInfoOpenerBase(context) {

        override fun onTermsClicked(uri: Uri) {
            super.onTermsClicked(uri)
            callback?.onTermsOpened()
        }

        override fun onPrivacyPolicyClicked(uri: Uri) {
            super.onPrivacyPolicyClicked(uri)
            callback?.onPrivacyPolicyOpened()
        }

        override fun onUserAgreementClicked(uri: Uri) {
            super.onUserAgreementClicked(uri)
            callback?.onUserAgreementOpened()
        }

        override fun onLicenseClicked(uri: Uri) {
            super.onLicenseClicked(uri)
            callback?.onLicenseOpened()
        }
    }

    companion object {

        /**
         * The icon is requested at 56 dp. The scopes provider emits the app's vkConnectPermissions
         * on the main thread, or an empty list when they are null. The link lambdas read the same
         * permissions object.
         */
        private fun createConsent(app: WebApiApplication, permissions: AppPermissions): ConsentData {
            return ConsentData.load(
                name = app.title,
                request = ConsentRequests.Request(
                    iconUrl = app.icon.getImage(DimensionUtils.dp(56)).url,
                    needScopesList = true
                ),
                vkConnectScopesProvider = {
                    val list = permissions.vkConnectPermissions
                    val observable = Observable.just(list ?: emptyList())
                    observable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                },
                termsLink = { permissions.termsLink ?: "" },
                privacyPolicyLink = { permissions.privacyPolicyLink ?: "" },
                isMaterialDesignEnabled = true
            )
        }
    }

    /**
     * The view is inflated without a parent because the bottom sheet takes it. The links are set
     * on legalInfoOpener before it becomes the consent view's delegate.
     */
    private fun showConsentSheet(consentData: ConsentData) {
        val view = context
            .layoutInflater
            .inflate(LayoutIds.consent_sheet, null)

        val vkConsentView = view.findViewById<VkConsentView>(ViewIds.consent_view)
        vkConsentView.setAvatarUrl(ServiceLocator.getUserInfo().getAvatar())
        vkConsentView.setConsentData(consentData)
        legalInfoOpener.setLinks(consentData.termsLink, consentData.privacyLink)
        vkConsentView.setLegalInfoOpenerDelegate(legalInfoOpener)

        val toolbar = view.findViewById<VkAuthToolbar>(ViewIds.toolbar)
        toolbar.setPicture(AuthPictureProvider.getPicture(context))
        // The sheet uses zero bottom padding, zero max peek height and a sticky header.
        // ViewHeightSheetStrategy snaps using the inflated view's height.
        val bottomSheetDialog = applyTheme(BottomSheet.Builder(context))
            .setView(view)
            .setBottomPadding(0)
            .setMaxPeekHeight(0)
            .setHeaderSticky(true)
            .setHeaderHeight(context.resources.getDimensionPixelSize(ColorIds.sheet_header))
            .setSnapStrategy(ViewHeightSheetStrategy(view))
        bottomSheetDialog.show("vkDaldeNixScopes")
        callback?.onConsentSheetShown()
    }

    /**
     * This passes presenter.userId to getAppInfo. Loading turns on at subscribe and hideLoading
     * turns it off when the request fails. A result goes to onAuthorized, which does not read the
     * Boolean.
     */
    private fun requestAppInfo() {
        val app = presenter.userId
        val observable = ServiceLocator.getSuperappApi().getApp().getAppInfo(app)
        val doOnSubscribe = observable.doOnSubscribe(::showLoading)
        val editTextWatcher = doOnSubscribe.doOnError(::hideLoading)
        editTextWatcher.subscribe(::onAuthorized, ::showError).addTo(disposables)
    }

    /**
     * The parameter types match the doOnSubscribe and doOnError consumers, so these can be passed
     * as method references. Their arguments are ignored.
     */
    private fun showLoading(subscription: Disposable) {
        continueButton.setLoading(true)
    }

    private fun hideLoading(error: Throwable) {
        continueButton.setLoading(false)
    }

    private fun setLoading(loading: Boolean) {
        continueButton.setLoading(loading)
    }

    // Uses the cached permissions when present, otherwise loads them and caches the result
    private fun loadPermissions(): Observable<AppPermissions> {
        // With no cached value, this uses observePermissions from presenter.permissions if
        // present, else fetchPermissions for presenter.userId. Only the cached path sets
        // schedulers here. For example, a second policy click after a successful load emits the
        // cached value without a new request.
        var permissions = cachedPermissions
        if (permissions != null) {
            val observable = Observable.just(permissions)
            return observable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
        } else {
            val currentPermissions = presenter.permissions
            val permissionState = currentPermissions?.let {
                it.observePermissions()
            } ?: run {
                BrowserAuthState.fetchPermissions(presenter.userId)
            }
            return permissionState.doOnNext { cachedPermissions = it }
        }
    }

    private fun buildConsentObservable(): Observable<ConsentData> {
        // The app is read when the observable is built, not when it is subscribed.
        val app = presenter.app
        return loadPermissions().map { createConsent(app, it) }
    }

    /**
     * The authorized flag is set before the callback is notified. The method then releases the
     * presenter's permissions, if any, and loads the app URL with false.
     */
    private fun onAuthorized(result: Boolean) {
        authorized = true
        callback?.onConsentAccepted()
        presenter.permissions?.let {
            it.release()
            Unit
        }
        browserView.loadUrlForApp(false)
    }

    /**
     * Every load error goes through this same path and shows a generic localized message to the
     * user.
     */
    fun showError(t: Throwable) {
        // The Throwable is not inspected, so every failure shows the same short toast using the
        // context captured at construction.
        val strings = context.getString(StringIds.vk_apps_error_has_occured)
        Toast.makeText(context, strings, Toast.LENGTH_SHORT).show()
    }
}
