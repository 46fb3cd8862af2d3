/*
 * Hosts the shared part of an existing-profile sign-in screen. It reads ExistingProfileScreenData
 * from the arguments, builds an ExistingProfilePresenter from it and wires the name, avatar,
 * continue and not-my-account views. Subclasses supply the layout and fill in views through
 * initViews, bindViewData and unbindViews. onViewCreated and onDestroyView call these in a fixed
 * order around attaching and detaching the presenter.
 */
package app.auth.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import auth.R
import app.auth.ui.ImageLogoFragment
import superapp.bridge.ServiceLocator
import com.vk.auth.ui.VkLoadingButton
import com.vk.core.ui.themes.VKPlaceholderView
import app.image.ImageLoader
import auth.data.ExistingProfileScreenData

/**
 * Base screen for signing in to an already existing profile.
 */
abstract class BaseExistingProfileFragment : ImageLogoFragment<ExistingProfilePresenter>(), ExistingProfileView {
    companion object {
        /**
         * Stores the data under the same key that onCreate reads; Bundle(1) only sizes the bundle
         * for that one entry.
         */
        fun createArgs(data: ExistingProfileScreenData) : Bundle {
            return Bundle(1).apply {
                putParcelable("screen_data", data)
            }
        }
    }

    protected lateinit var data: ExistingProfileScreenData

    override fun onCreate(bundle: Bundle?) {
        // Set before super.onCreate so data is ready for createPresenter; the !! throws when the
        // arguments lack the entry written by createArgs.
        data = arguments?.getParcelable<ExistingProfileScreenData>("screen_data")!!
        super.onCreate(bundle)
    }

    override fun setLoading(loading: Boolean) {
        loginButton.setEnabled(!loading)
    }

    override fun showProgress(isProgress: Boolean) {
    }

    override fun showFieldError(login: String, error: String?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateLayout(inflater, container, getLayoutRes())
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val avatarContainerView = view.findViewById<VKPlaceholderView>(R.id.existing_profile_avatar_placeholder)
        nameView = view.findViewById(R.id.name)
        notMyAccountButton = view.findViewById(R.id.not_my_account)
        loginButton = view.findViewById(R.id.continue_btn)

        avatarController = ServiceLocator.imageViewFactory().create(requireContext())
        avatarContainerView.replaceWith(avatarController.view)

        loginButton.setOnClickListener { getPresenter().onContinue() }
        notMyAccountButton.setOnClickListener { getPresenter().onNotMyAccount() }

        // These run only after the lateinit views and avatarController are set, since subclasses
        // use them. attachView comes last because the presenter then calls setLoading and
        // showFieldError at once, and those touch views the subclass bound in initViews.
        initViews(view, bundle)
        bindViewData()

        getPresenter().attachView(this)
    }

    override fun createPresenter(bundle: Bundle?) : ExistingProfilePresenter {
        return ExistingProfilePresenter(data)
    }

    override fun onDestroyView() {
        unbindViews()
        getPresenter().detachView()
        super.onDestroyView()
    }

    protected lateinit var nameView: TextView
    protected lateinit var notMyAccountButton: View
    protected lateinit var loginButton: VkLoadingButton
    protected lateinit var avatarController: ImageLoader<View>

    protected abstract fun getLayoutRes(): Int
    protected abstract fun initViews(view: View, bundle: Bundle?)
    protected abstract fun unbindViews()
    protected abstract fun bindViewData()
}
