/*
 * Shows the migration bottom sheet and builds its launch arguments. The nested builder writes the
 * phone, name, mask and linked flag into arguments in createArguments, and onCreate reads them
 * back under the same keys. onViewCreated wires the close icon, the title, the fast-login view's
 * data and callback, and a top shadow that follows the scroll position. Finishing the fast-login
 * flow stores a skipped flag through onSkipMigration. The builder's show then returns null on
 * later calls unless forced.
 */
package com.vk.auth.ui.migration

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import app.auth.silent.ValidationDialog
import app.auth2.AccountManager
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.fastlogin.VkFastLoginView
import androidx.appcompat.content.res.AppCompatResources
import resources.R
import util.ContextResourceUtils
import oauth.OAuthService

/**
 * Bottom sheet that offers account migration: "Continue" signs in the account its fast-login card found.
 * Finishing the fast-login flow here marks the migration as skipped for later launches.
 */
internal open class VkMigrationScreenBottomSheetFragment : ValidationDialog() {

    /**
     * These keys are shared by the builder's createArguments and onCreate. Changing a key on one
     * side only loses that value.
     */
    companion object {

        private const val ARG_VK_CONNECT_LINK = "isVkConnectLinked"
        private const val ARG_NAME = "name"
        private const val ARG_PHONE = "phone"
        private const val ARG_MASK = "phoneMask"
    }

    private var phone: String? = null
    private var name: String? = null
    private var phoneMask: String? = null
    /**
     * onCreate overwrites this with false when arguments or the key are missing.
     */
    private var isVkConnectLinked: Boolean = true

    protected lateinit var titleView: TextView
    protected lateinit var shadow: ImageView
    protected lateinit var scrollView: NestedScrollView

    /**
     * The stored skip flag is what the builder's show checks to suppress later displays.
     */
    override fun onSkipMigration() {
        AccountManager.getMigrationState().setSkipped(true)
        super.onSkipMigration()
    }

    override fun getLayoutId(): Int = R.layout.migration_screen_fragment

    override fun getTheme(): Int = R.style.MigrationBottomSheetTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        phone = arguments?.getString(ARG_PHONE)
        name = arguments?.getString(ARG_NAME)
        phoneMask = arguments?.getString(ARG_MASK)
        isVkConnectLinked = arguments?.getBoolean(ARG_VK_CONNECT_LINK, false) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<VkAuthToolbar>(R.id.toolbar)
        superInitToolbar(toolbar)

        titleView = view.findViewById(R.id.title)
        shadow = view.findViewById(R.id.migration_shadow)
        scrollView = view.findViewById(R.id.migration_scroll_view)

        with(getToolbar()) {
            // mutate keeps the tint from affecting other users of the same drawable resource. If
            // the resource is missing, the navigation icon becomes null.
            val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_close)?.apply {
                mutate()
                DrawableCompat.setTint(this, ContextResourceUtils.resolveColor(requireContext(), R.attr.toolbar_icon_color))
            }
            navigationIcon = drawable
            setNavigationOnClickListener { dismiss() }
        }

        // A missing app name leaves an empty string in the title.
        titleView.text = getString(R.string.migration_title, AccountManager.getConfig().clientUiInfo?.appName.orEmpty())
        // User data is set only when a phone is present, so a name or mask without a phone is
        // never shown.
        phone?.let { phone ->
            onInitLibverifyClientView().setUserData(phone, name, phoneMask)
        }

        // Nothing here hides the linked state when the flag is false.
        if (isVkConnectLinked) {
            onInitLibverifyClientView().showVkConnectLinked()
        }
        onInitLibverifyClientView().setCallback(object : VkFastLoginView.Callback {

            override fun onStarted() {
                super.onStarted()
            }

            override fun onFinished() {
                onSkipMigration()
            }
        })

        // canScrollVertically(-1) is true once content is scrolled away from the top. This sets
        // the initial shadow state, and the listener below keeps it updated, e.g. scrollY 0 hides
        // it and 12 shows it.
        if (!scrollView.canScrollVertically(-1)) {
            shadow.setVisibility(View.GONE)
        } else {
            shadow.setVisibility(View.VISIBLE)
        }

        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            shadow.setVisibility(if (scrollY > 0) View.VISIBLE else View.GONE)
        })
    }

    override fun onDestroyView() {
        // The cast picks NestedScrollView's overload over View's for null. Clearing the listener
        // stops it from holding the shadow view after the view is destroyed.
        scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        super.onDestroyView()
    }

    override fun onInitViews() {}

    /**
     * Collects the sheet's data before showing it. show may return null when migration was already
     * skipped.
     */
    open class ValidationLauncherBuilder : ValidationDialog.ValidationDialogBuilder() {

        /**
         * Null means unset, so createArguments falls back to AccountManager.isVkConnectLinked().
         */
        private var vkConnectLinked: Boolean? = null
        /**
         * When true, show ignores the stored skipped flag.
         */
        private var forseShow: Boolean = false
        private var phone: String? = null
        private var name: String? = null
        private var phoneMask: String? = null

        override fun setLoginServices(loginServices: List<OAuthService>): ValidationLauncherBuilder = apply {
            super.setLoginServices(loginServices)
        }

        override fun addLoginService(loginService: OAuthService?): ValidationLauncherBuilder = apply {
            super.addLoginService(loginService)
        }

        override fun show(fm: FragmentManager, tag: String?): VkMigrationScreenBottomSheetFragment? {
            // For example, skipped true and force false returns null, and no fragment is added.
            if (!forseShow && AccountManager.getMigrationState().isSkipped()) {
                return null
            }
            return super.show(fm, tag) as VkMigrationScreenBottomSheetFragment
        }

        override fun createArguments(transformCode: Int): Bundle {
            return super.createArguments(transformCode).apply {
                putBoolean(ARG_VK_CONNECT_LINK, vkConnectLinked ?: AccountManager.isVkConnectLinked())
                putString(ARG_PHONE, phone)
                putString(ARG_NAME, name)
                putString(ARG_MASK, phoneMask)
            }
        }

        override fun findExisting(fm: FragmentManager, tag: String?): ValidationDialog? {
            // A fragment under the tag that is not this type yields null.
            return fm.findFragmentByTag(tag) as? VkMigrationScreenBottomSheetFragment
        }

        override fun build(): VkMigrationScreenBottomSheetFragment {
            // Relies on create returning this class.
            return super.build() as VkMigrationScreenBottomSheetFragment
        }

        override fun create(): VkMigrationScreenBottomSheetFragment {
            return VkMigrationScreenBottomSheetFragment()
        }

        fun setForceShow(enable: Boolean): ValidationLauncherBuilder = this.apply {
            forseShow = enable
        }

        override fun setCanSkip(canSkip: Boolean): ValidationLauncherBuilder = apply {
            super.setCanSkip(canSkip)
        }

        override fun setVkConnectHint(enable: Boolean, hash: String?): ValidationLauncherBuilder = apply {
            super.setVkConnectHint(enable, hash)
        }

        override fun setVkConnectLinked(enable: Boolean): ValidationLauncherBuilder = apply {
            // Kept locally so createArguments uses this value instead of the AccountManager
            // fallback.
            vkConnectLinked = enable
            super.setVkConnectLinked(enable)
        }

        /** The account's phone, name and phone mask the sheet shows (the phone is needed for any of them). */
        fun setPhone(phone: String?): ValidationLauncherBuilder = apply { this.phone = phone }

        fun setName(name: String?): ValidationLauncherBuilder = apply { this.name = name }

        fun setPhoneMask(phoneMask: String?): ValidationLauncherBuilder = apply { this.phoneMask = phoneMask }
    }
}
