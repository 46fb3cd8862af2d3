/*
 * The builder keeps its settings in its own fields, writes them into an arguments Bundle under
 * fixed keys, and show() either returns a sheet already found under the tag or builds and shows a
 * new one. When the sheet is created it reads those arguments back into protected properties that
 * only it can set, so subclasses can rely on them from onCreate on. When the view is created the
 * sheet captures the toolbar, runs the subclass hook, then sets up the fast-login card from
 * canSkip and vkConnectLinked and sends the card's finish to onSkipMigration. Subclasses change
 * the layout through getLayoutId and the sheet type through the builder's create().
 */
package app.auth.silent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.auth.ui.VkAuthToolbar
import com.vk.auth.ui.fastlogin.VkFastLoginView
import oauth.OAuthService
import res.R

/**
 * Bottom sheet that offers the fast login with the connected account (the migration sheet extends
 * it). What the builder set arrives as arguments; finishing the fast login counts as skipping.
 */
open class ValidationDialog : BottomSheetDialogFragment() {

    /**
     * Set only when the layout has a view with R.id.toolbar, and cleared in onDestroyView so the
     * fragment does not keep a destroyed view.
     */
    private var toolbar: VkAuthToolbar? = null

    /**
     * Subclasses can read these but only onCreate writes them, so they hold their defaults until
     * onCreate has run.
     */
    protected var loginServices: List<OAuthService> = emptyList()
        private set
    protected var canSkip: Boolean = false
        private set
    protected var vkConnectHint: Boolean = false
        private set
    protected var vkConnectHash: String? = null
        private set
    protected var vkConnectLinked: Boolean = false
        private set

    open fun getLayoutId(): Int = R.layout.vk_validation_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet made without the builder gets the defaults: no services, no skipping, not
        // linked.
        val args = arguments ?: Bundle.EMPTY
        // Names go back to enum constants in the same order; valueOf throws for a name that is not
        // one of the constants.
        loginServices = args.getStringArrayList(ARG_LOGIN_SERVICES).orEmpty().map { OAuthService.valueOf(it) }
        canSkip = args.getBoolean(ARG_CAN_SKIP, false)
        vkConnectHint = args.getBoolean(ARG_VK_CONNECT_HINT, false)
        vkConnectHash = args.getString(ARG_VK_CONNECT_HASH)
        vkConnectLinked = args.getBoolean(ARG_VK_CONNECT_LINKED, false)
    }

    /**
     * The view is not attached here (attachToRoot false), because the fragment manager adds it
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the layout has no toolbar, the field stays null and any later getToolbar() call
        // throws.
        view.findViewById<VkAuthToolbar>(R.id.toolbar)?.let { superInitToolbar(it) }
        // Runs after the toolbar is captured, so a subclass can call getToolbar() inside the hook.
        onInitViews()
        // Every layout that getLayoutId returns has to contain fast_login_view, because the card
        // is looked up and used without a null check.
        with(onInitLibverifyClientView()) {
            setAnotherWayAuth(canSkip)
            if (vkConnectLinked) showVkConnectLinked()
            // A subclass that overrides onSkipMigration also changes what finishing the fast login
            // does.
            setCallback(object : VkFastLoginView.Callback {
                override fun onFinished() {
                    onSkipMigration()
                }
            })
        }
    }

    /**
     * Cleared before super, so nothing can reach the old toolbar once the view is gone.
     */
    override fun onDestroyView() {
        toolbar = null
        super.onDestroyView()
    }

    /**
     * Hook for the subclasses' own views, run once the layout is in place.
     */
    protected open fun onInitViews() {}

    protected fun superInitToolbar(toolbar: VkAuthToolbar) {
        this.toolbar = toolbar
    }

    /**
     * Throws IllegalStateException before onViewCreated, after onDestroyView, or when the layout
     * has no toolbar.
     */
    protected fun getToolbar(): VkAuthToolbar = checkNotNull(toolbar) { "No toolbar in the layout" }

    /**
     * The fast-login card of the layout (id fast_login_view).
     */
    protected fun onInitLibverifyClientView(): VkFastLoginView = requireView().findViewById(R.id.fast_login_view)

    /**
     * The user passed on the fast login; the sheet closes.
     */
    protected open fun onSkipMigration() {
        // Allowing state loss means the dismiss does not throw if the host has already saved its
        // state.
        dismissAllowingStateLoss()
    }

    /**
     * Collects the sheet's settings and shows it once per tag.
     */
    open class ValidationDialogBuilder {

        /**
         * setLoginServices replaces this list and addLoginService appends to it; duplicates are
         * kept and written to the arguments as they are.
         */
        private val loginServices = ArrayList<OAuthService>()
        private var canSkip = false
        private var vkConnectHint = false
        private var vkConnectHash: String? = null
        private var vkConnectLinked = false

        /**
         * The given list is copied, so later changes to the caller's list do not reach the
         * builder.
         */
        open fun setLoginServices(loginServices: List<OAuthService>): ValidationDialogBuilder = apply {
            this.loginServices.clear()
            this.loginServices.addAll(loginServices)
        }

        /**
         * A null service is ignored.
         */
        open fun addLoginService(loginService: OAuthService?): ValidationDialogBuilder = apply {
            loginService?.let { loginServices.add(it) }
        }

        open fun setCanSkip(canSkip: Boolean): ValidationDialogBuilder = apply {
            this.canSkip = canSkip
        }

        /**
         * The hash is stored even when enable is false.
         */
        open fun setVkConnectHint(enable: Boolean, hash: String?): ValidationDialogBuilder = apply {
            vkConnectHint = enable
            vkConnectHash = hash
        }

        open fun setVkConnectLinked(enable: Boolean): ValidationDialogBuilder = apply {
            vkConnectLinked = enable
        }

        /**
         * A subclass returns its own sheet type here; build() then attaches the arguments to it.
         */
        protected open fun create(): ValidationDialog = ValidationDialog()

        /**
         * Services go in as enum names because the Bundle holds a string list; each key has to
         * match the one onCreate reads.
         */
        protected open fun createArguments(transformCode: Int): Bundle = Bundle().apply {
            putInt(ARG_TRANSFORM_CODE, transformCode)
            putStringArrayList(ARG_LOGIN_SERVICES, ArrayList(loginServices.map { it.name }))
            putBoolean(ARG_CAN_SKIP, canSkip)
            putBoolean(ARG_VK_CONNECT_HINT, vkConnectHint)
            putString(ARG_VK_CONNECT_HASH, vkConnectHash)
            putBoolean(ARG_VK_CONNECT_LINKED, vkConnectLinked)
        }

        /**
         * The transform code written here is always 0.
         */
        open fun build(): ValidationDialog = create().apply { arguments = createArguments(0) }

        /**
         * The safe cast gives null when the tag belongs to a fragment of another type, and show()
         * then builds a new sheet.
         */
        protected open fun findExisting(fm: FragmentManager, tag: String?): ValidationDialog? =
            fm.findFragmentByTag(tag) as? ValidationDialog

        /**
         * A sheet already shown under [tag] is returned as it is.
         */
        open fun show(fm: FragmentManager, tag: String?): ValidationDialog? {
            // An existing sheet is returned unchanged; the builder's current settings are not
            // applied to it.
            findExisting(fm, tag)?.let { return it }
            return build().also { it.show(fm, tag) }
        }
    }

    /**
     * The same keys are used by the builder when writing and by onCreate when reading.
     */
    private companion object {
        const val ARG_TRANSFORM_CODE = "transformCode"
        const val ARG_LOGIN_SERVICES = "loginServices"
        const val ARG_CAN_SKIP = "canSkip"
        const val ARG_VK_CONNECT_HINT = "vkConnectHint"
        const val ARG_VK_CONNECT_HASH = "vkConnectHash"
        const val ARG_VK_CONNECT_LINKED = "vkConnectLinked"
    }
}
