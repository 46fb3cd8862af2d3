/*
 * Shows a screen with a user header, a list of InfoItem rows and allow and deny buttons, and acts
 * as the view for an InfoPresenter. createArgs stores an integer code in the arguments, and
 * createPresenter reads it back to build the presenter. onViewCreated binds every view before
 * attaching itself to the presenter, so any view method the presenter calls finds its lateinit
 * fields already set. The presenter then switches the screen between loading shimmers, the user
 * and item list, an error block with retry, and a full-screen status panel. Clicks on allow, deny,
 * retry and the status button are passed back to the presenter.
 */
package permission.info

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.ShadowIconFactory
import app.auth.ui.BaseFragment
import app.ext.bindText
import app.ext.getThemeColor
import app.ext.getTintedDrawableAttr
import app.ext.gone
import app.ext.invisible
import app.ext.show
import app.ext.visible
import app.image.ImageLoader
import res.ResColors
import resources.ResIds
import resources.ResLayouts
import app.shimmer.ShimmerConfig
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.superapp.ui.shimmer.ShimmerFrameLayout
import device.dp
import superapp.bridge.ServiceLocator

class InfoFragment : BaseFragment<InfoPresenter>(), InfoView {
    /**
     * Created with the fragment, not with its view, so the same adapter is reattached whenever
     * onViewCreated runs again.
     */
    private val infoAdapter = InfoAdapter()
    private lateinit var scrollView: NestedScrollView
    private lateinit var shadow: ImageView
    /**
     * Comes from the ServiceLocator's imageViewFactory, and its view is placed inside the layout's
     * avatar placeholder, so showUser draws the avatar there.
     */
    private lateinit var avatarController: ImageLoader<View>
    private lateinit var infoRecycler: RecyclerView
    private lateinit var shimmer: ShimmerFrameLayout
    private lateinit var userShimmer: ShimmerFrameLayout
    private lateinit var userAvatarShimmer: View
    private lateinit var userNameShimmer: View
    private lateinit var errorRetryContainer: View
    private lateinit var usernameView: TextView
    private lateinit var userCityView: TextView
    private lateinit var allowButton: VkLoadingButton
    private lateinit var denyButton: VkLoadingButton
    private lateinit var statusContainer: ViewGroup
    private lateinit var statusIcon: ImageView
    private lateinit var statusTitle: TextView
    private lateinit var statusSubtitle: TextView
    private lateinit var statusButton: TextView

    override fun createPresenter(savedInstanceState: Bundle?): InfoPresenter {
        // The key must match the one written by createArgs; requireArguments throws if the
        // fragment was created without arguments.
        val code = requireArguments().getInt("CODE")
        return AllowedPackages(
            requireContext(),
            code
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(ResLayouts.information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollView = view.findViewById(ResIds.scroll_view)
        shadow = view.findViewById(ResIds.shadow)
        view.findViewById<TextView>(ResIds.title)
        avatarController =
            ServiceLocator.get().imageViewFactory.create(requireContext())
        val avatarPlaceholder = view.findViewById<VKPlaceholderView>(ResIds.avatar_placeholder)
        avatarPlaceholder.b(avatarController.view)
        shimmer = view.findViewById(ResIds.shimmer_container)
        userShimmer = view.findViewById(ResIds.user_shimmer_container)
        userAvatarShimmer = view.findViewById(ResIds.user_avatar_shimmer)
        userNameShimmer = view.findViewById(ResIds.username_shimmer)
        userShimmer.a()
        // The config keeps the shimmer from starting by itself and uses theme colours at 8% base
        // and 20% highlight alpha over a fixed 360dp width.
        userShimmer.b(
            ShimmerConfig.Builder()
                .setAutoStart(
                    false
                )
                .setBaseColor(
                    getThemeColor(
                        requireContext(),
                        ResColors.shimmerBackground
                    )
                )
                .setBaseAlpha(0.08f)
                .setHighlightColor(
                    getThemeColor(
                        requireContext(),
                        ResColors.shimmerHighlight
                    )
                )
                .setHighlightAlpha(0.2f)
                .setFixedWidth(360.dp)
                .build()
        )
        errorRetryContainer = view.findViewById(ResIds.error_retry_container)
        // Retry only notifies the presenter; it decides whether to call showLoading again.
        view.findViewById<View>(ResIds.retry).setOnClickListener {
            presenter.onRetry()
        }
        usernameView = view.findViewById(ResIds.username)
        userCityView = view.findViewById(ResIds.user_city)
        infoRecycler = view.findViewById(ResIds.info_recycler)
        // The adapter and layout manager are set once here; later lists arrive only through
        // infoAdapter.submit in showInfoItems.
        infoRecycler.adapter = infoAdapter
        infoRecycler.layoutManager = LinearLayoutManager(requireContext())
        allowButton = view.findViewById(ResIds.allow)
        denyButton = view.findViewById(ResIds.deny)
        allowButton.setOnClickListener { presenter.onAllow() }
        denyButton.setOnClickListener { presenter.onDeny() }
        statusContainer = view.findViewById(ResIds.status_container)
        statusIcon = view.findViewById(ResIds.status_icon)
        statusTitle = view.findViewById(ResIds.status_title)
        statusSubtitle = view.findViewById(ResIds.status_subtitle)
        statusButton = view.findViewById(ResIds.status_button)
        // The shadow is shown only while the content is scrolled away from the top
        val canScrollUp = scrollView.canScrollVertically(-1)
        shadow.visible(canScrollUp)
        // Example: scrollY 0 hides the shadow, while scrollY 12 shows it.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?,
                                               _: Int,
                                               scrollY: Int,
                                               _: Int,
                                               _: Int ->
            shadow.visible(scrollY > 0)
        }
        // Attaching last means every lateinit view is bound before the presenter can call back
        // into this fragment.
        presenter.attachView(this)
    }

    /**
     * Uses gone, not invisible, for the error block, list and buttons, so they take no space while
     * loading.
     */
    override fun showLoading() {
        shimmer.d()
        shimmer.show()
        userShimmer.c(true)
        userShimmer.show()
        // The placeholder blocks get the loading tint here and the plain shimmer tint in
        // showErrorState.
        applyShimmerTint(ResColors.shimmerLoadingBackground)
        errorRetryContainer.gone()
        infoRecycler.gone()
        allowButton.gone()
        denyButton.gone()
    }

    /**
     * Leaves statusContainer untouched, so a visible status panel stays until hideStatus is
     * called.
     */
    override fun showInfoItems(infoItems: List<InfoItem>) {
        shimmer.e()
        shimmer.gone()
        userShimmer.a()
        userShimmer.gone()
        errorRetryContainer.gone()
        infoRecycler.show()
        infoAdapter.submit(infoItems)
        allowButton.show()
        denyButton.show()
    }

    /**
     * Changes only the enabled state; any loading spinner on either button stays as it was.
     */
    override fun lockButtons(locked: Boolean) {
        val enabled = !locked
        allowButton.isEnabled = enabled
        denyButton.isEnabled = enabled
    }

    /**
     * Both buttons are disabled so that no second action can be started while the allow request is
     * in progress.
     */
    override fun showAllowProgress() {
        allowButton.setLoading(true)
        allowButton.isEnabled = false
        denyButton.isEnabled = false
    }

    override fun showDenyProgress() {
        denyButton.setLoading(true)
        allowButton.isEnabled = false
        denyButton.isEnabled = false
    }

    /**
     * Clears both spinners and re-enables both buttons, whichever progress method was called
     * before.
     */
    override fun hideLoading() {
        allowButton.setLoading(false)
        allowButton.isEnabled = true
        denyButton.setLoading(false)
        denyButton.isEnabled = true
    }

    override fun goBack() {
        activity?.onBackPressed()
    }

    /**
     * The user shimmer stays visible with the plain tint, so an empty user header sits above the
     * retry block.
     */
    override fun showErrorState() {
        shimmer.e()
        shimmer.gone()
        userShimmer.a()
        userShimmer.show()
        applyShimmerTint(ResColors.shimmerBackground)
        errorRetryContainer.show()
        infoRecycler.gone()
        // The buttons are made invisible rather than gone, so they keep their space in the layout,
        // unlike in showLoading.
        allowButton.invisible()
        denyButton.invisible()
    }

    /**
     * res is resolved through getThemeColor against the current theme, and the same tint is
     * applied to both the avatar and name placeholders.
     */
    private fun applyShimmerTint(res: Int) {
        val color = ColorStateList.valueOf(
            getThemeColor(requireContext(), res)
        )
        userAvatarShimmer.backgroundTintList = color
        userNameShimmer.backgroundTintList = color
    }

    /**
     * avatarUrl may be null and is passed to the loader unchanged, and a null city is handled by
     * bindText.
     */
    override fun showUser(avatarUrl: String?, username: String, city: String?) {
        avatarController.load(
            avatarUrl,
            ShadowIconFactory.createIconConfig(requireContext())
        )
        usernameView.text = username
        userCityView.bindText(city)
        // The real user data replaces the header placeholder, so the user shimmer is hidden.
        userShimmer.a()
        userShimmer.gone()
    }

    /**
     * Shows both buttons again whatever state they had before showStatus hid them.
     */
    override fun hideStatus() {
        scrollView.show()
        allowButton.show()
        denyButton.show()
        statusContainer.gone()
    }

    override fun showStatus(statusType: StatusType) {
        scrollView.gone()
        allowButton.gone()
        denyButton.gone()
        statusContainer.show()
        statusIcon.setImageDrawable(
            context?.let { getTintedDrawableAttr(it, statusType.iconRes, statusType.iconTint) }
        )
        statusTitle.setText(statusType.titleRes)
        // A null subtitleRes passes null to bindText.
        statusSubtitle.bindText(statusType.subtitleRes?.let { context?.getString(it) })
        statusButton.setText(statusType.buttonTextRes)
        // The listener is replaced on every call, so a click reports the most recent statusType.
        statusButton.setOnClickListener {
            presenter.onStatusAction(statusType)
        }
    }

    companion object Factory {
        fun createArgs(code: Int): Bundle {
            // The Bundle is sized for its single entry, and the key matches the one read in
            // createPresenter.
            return Bundle(1).apply {
                putInt("CODE", code)
            }
        }
    }
}
