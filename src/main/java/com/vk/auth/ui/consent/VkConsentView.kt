/*
 * Builds a vertical consent panel in code from three parts: a header row holding the app name with
 * image slots inserted around it, a list of scope rows, and a legal text whose links go to a
 * delegate. Callers fill it through setAvatarUrl, setConsentData and setLegalInfoOpenerDelegate,
 * in any order. Image slots are created on first use and reused after that. Scope loading is an Rx
 * subscription that is disposed when new data arrives and when the view leaves the window, so a
 * stale or late result adds no rows.
 */
package com.vk.auth.ui.consent

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.dormelix.LinkifiedText
import app.image.ImageLoader
import auth.AppScope
import device.DimensionUtils
import io.reactivex.rxjava3.disposables.Disposable
import legal.LegalInfoOpenerBase
import res.StringIds
import superapp.bridge.ServiceLocator
import vkconsent.ConsentData

/**
 * What the user consents to: the user's avatar and the app's icon and name, the scopes the app
 * gets, and links to its terms and privacy policy (opened through the legal info opener).
 */
class VkConsentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val header = LinearLayout(context)
    private val nameView = TextView(context)
    private val scopesView = LinearLayout(context).apply { orientation = VERTICAL }
    private val legalView = TextView(context)
    /**
     * Created by the first setAvatarUrl call and null until then; later calls reuse it.
     */
    private var avatar: ImageLoader<View>? = null
    private var icon: ImageLoader<View>? = null
    private var legalInfoOpener: LegalInfoOpenerBase? = null
    /**
     * Holds the subscription for the current scopes; it is disposed before a new one starts.
     */
    private var scopesLoad: Disposable? = null

    init {
        orientation = VERTICAL
        val padding = DimensionUtils.dp(16)
        setPadding(padding, padding, padding, padding)
        header.addView(nameView)
        addView(header)
        addView(scopesView)
        addView(legalView)
        // The legal HTML links carry keys, not URLs, and only these two keys are routed; any other
        // key does nothing. The opener is read at click time, so a delegate set after construction
        // still works, and clicks before that do nothing.
        LinkifiedText(true, Color.TRANSPARENT) { url ->
            when (url) {
                "service_terms" -> legalInfoOpener?.openTerms()
                "service_policy" -> legalInfoOpener?.openPrivacyPolicy()
            }
        }.apply { attachTo(legalView) }.setHtmlText(context.getString(StringIds.vk_consent_legal))
    }

    fun setAvatarUrl(url: String?) {
        // Index 0 puts the avatar ahead of every header child: [name] becomes [avatar, name], and
        // [icon, name] becomes [avatar, icon, name].
        val loader = avatar ?: imageView(0).also { avatar = it }
        loader.load(url, ImageLoader.ImageParams(isCircle = true))
    }

    fun setConsentData(data: ConsentData) {
        nameView.text = data.name
        // Inserting before the last child (the name) gives the same order whichever image comes
        // first: [name] → icon at 0 → [icon, name]; or [avatar, name] → icon at 1 → [avatar, icon,
        // name].
        val loader = icon ?: imageView(header.childCount - 1).also { icon = it }
        loader.load(data.iconUrl)
        // Disposing before clearing stops a result for the previous data from filling the list
        // again.
        scopesLoad?.dispose()
        scopesView.removeAllViews()
        if (data.needScopesList) {
            // A failure shows one error row instead of scopes. When no scopes list is needed, the
            // list stays empty and nothing is subscribed.
            scopesLoad = data.scopesProvider().subscribe(::showScopes) { scopesView.addView(TextView(context).apply { setText(StringIds.error) }) }
        }
    }

    fun setLegalInfoOpenerDelegate(opener: LegalInfoOpenerBase) {
        legalInfoOpener = opener
    }

    private fun showScopes(scopes: List<AppScope>) {
        // Each emission replaces the rows rather than appending to them.
        scopesView.removeAllViews()
        scopes.forEach { scope ->
            scopesView.addView(TextView(context).apply {
                // With no description a row shows only the title; otherwise it shows the title and
                // the description on two lines.
                text = if (scope.description == null) scope.title else "${scope.title}\n${scope.description}"
            })
        }
    }

    private fun imageView(index: Int): ImageLoader<View> {
        val loader = ServiceLocator.imageViewFactory().create(context)
        val size = DimensionUtils.dp(48)
        // Each image slot is a fixed 48dp square.
        header.addView(loader.view, index, LayoutParams(size, size))
        return loader
    }

    override fun onDetachedFromWindow() {
        // Disposing here keeps a late scopes result from touching a detached view.
        scopesLoad?.dispose()
        super.onDetachedFromWindow()
    }
}
