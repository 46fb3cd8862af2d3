/*
 * A vertical view with a header and a row of login buttons for external OAuth services.
 * setOAuthServices maps each service through ServiceInfo2.from, rebuilds the row of
 * VkExternalServiceLoginButton views, and stores the mapped list. setVisibility uses that list to
 * check the view again. A click reports the button's service to the listener set by
 * setOAuthServiceClickListener. The enabled state reaches each button, both when this view's
 * setEnabled runs and when a button is created.
 */
package com.vk.auth.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import device.dp
import extensions.capitalize
import app.ext.hide
import oauth.OAuthService
import res.R
import widget.withAppTheme

/**
 * Shows login buttons of external OAuth services.
 */
internal class VkOAuthContainerView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(ctx.withAppTheme(), attrs, defStyleAttr) {

    private val containerLayout: LinearLayout
    private val containerParams: MarginLayoutParams
    private val headerView: TextView

    private var services: List<ServiceInfo2>? = null

    /**
     * Listener for service clicks.
     */
    private var clickListener: ((oAuthService: OAuthService) -> Unit)? = null

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.vk_auth_service_list_view, this, true)
        headerView = this.findViewById(R.id.oauth_container_layout_header)
        containerLayout = this.findViewById(R.id.oauth_container_layout_container)
        // Kept as a live reference, so setting topMargin later changes the row's real layout
        // params.
        containerParams = containerLayout.layoutParams as MarginLayoutParams

        // The header comes from the vk_oauth_header attribute, or from a string resource when that
        // is absent. The typed array is recycled in finally, even if reading it fails.
        val captionAttr = context.obtainStyledAttributes(attrs, R.styleable.VkOAuthContainerView, defStyleAttr, 0)
        try {
            val header = captionAttr.getString(R.styleable.VkOAuthContainerView_vk_oauth_header)
                ?: context.getString(R.string.external_login_header)
            headerView.text = header.capitalize()
        } finally {
            captionAttr.recycle()
        }
    }

    private fun createServiceButton(serviceInfo: ServiceInfo2, iconOnly: Boolean): View {
        return VkExternalServiceLoginButton(context).apply {
            setIcon(serviceInfo.icon(context))
            setText(serviceInfo.title(context))
            setOnlyImage(iconOnly)
            // The click forwards only the service, and onServiceClick does not use the tapped
            // view.
            setOnClickListener { onServiceClick(serviceInfo, it) }
        }
    }

    private fun onServiceClick(serviceInfo: ServiceInfo2, view: View) {
        clickListener?.invoke(serviceInfo.service)
    }

    private fun updateVisibility(services: List<ServiceInfo2>?) {
        // With a null or empty list, the whole view is hidden unless it is already gone. A gone
        // view is also left untouched here.
        if (services.isNullOrEmpty() || visibility == View.GONE) {
            if (visibility != View.GONE) {
                hide()
            }
            return
        }

        if (!services.isEmpty()) {
            // The header copies this view's visibility, for example INVISIBLE when the view is
            // made invisible.
            headerView.visibility = visibility
        } else {
            headerView.hide()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        containerLayout.isEnabled = enabled
        for (i in 0 until containerLayout.childCount) {
            containerLayout.getChildAt(i).isEnabled = enabled
        }
    }

    /**
     * Sets listener for service clicks.
     */
    fun setOAuthServiceClickListener(listener: ((oAuthService: OAuthService) -> Unit)?) {
        clickListener = listener
    }

    /**
     * Sets list of external services.
     */
    fun setOAuthServices(list: List<OAuthService>?) {
        // Services for which ServiceInfo2.from returns null are dropped, and a null input stays
        // null.
        val services = list?.mapNotNull(ServiceInfo2.Companion::from)
        this.services = services
        // For a null or empty list, the old buttons stay in place and only updateVisibility runs.
        if (services != null && services.isNotEmpty()) {
            containerLayout.removeAllViews()
            containerParams.topMargin = 0
            // A single service gets a full button with text. Two or more show icons only, for
            // example three services give three icon buttons.
            val onlyIcons = services.size > 1
            services.forEachIndexed { index, service ->
                val leftMargin = if (index != 0) spacing else 0
                // With three buttons, margins are 0/6dp, 6dp/6dp and 6dp/0, so neighbours sit 12dp
                // apart. Weight 1 shares the row's width equally.
                val rightMargin = if (index != services.lastIndex) spacing else 0
                val childParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
                ).apply {
                    this.leftMargin = leftMargin
                    this.rightMargin = rightMargin
                }
                val button = createServiceButton(service, onlyIcons)
                // A new button takes this view's current enabled state.
                button.isEnabled = isEnabled
                containerLayout.addView(button, childParams)
            }
        }

        updateVisibility(services)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Runs after every visibility change, so the header follows the view and the view is
        // hidden again when it has no services.
        updateVisibility(services)
    }

    companion object {
        /**
         * The 6dp gap put on each inner side of a button.
         */
        private val spacing = 6.dp
    }
}
