/*
 * A fragment that forwards nearly every lifecycle and view call to an IdentityFragmentDelegate,
 * which it builds in the constructor around the state binder cast to IdentityPresenter. The
 * delegate gets two callbacks: one opens a city chooser screen for a result, and the other hands
 * an OK result intent to the host activity and closes it. onActivityResult passes only the city
 * chooser's successful result back to the delegate. ArgsBuilder assembles the argument bundle that
 * onCreate passes to the delegate.
 */
package app.identity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.identity.model.AccountSettings
import app.identity.model.IdentityCard
import app.identity.model.WebIdentityLabel
import com.vk.superapp.browser.internal.ui.identity.fragments.VkIdentityActivity
import stats.AuthSupportType
import identitycontext.IdentityContext
import api.ApiException
import base.BackHandlingFragment
import citychooser.CityChooserScreen
import ui.progress.BaseFragmentActivity

class IdentityFragment() : BackHandlingFragment<IdentityState>(), IdentityView {

    private val presenter: IdentityFragmentDelegate

    init {
        stateBinder = StateBinder(this)
        // A non-null `as` cast, so construction throws ClassCastException if the StateBinder is
        // not an IdentityPresenter.
        val identityPresenter: IdentityPresenter = stateBinder!! as IdentityPresenter
        this.presenter = IdentityFragmentDelegate(
            this, identityPresenter, ::openCityChooser, ::sendResult
        )
    }

    private fun openCityChooser(cityId: Int) {
        // 747 is the request code checked in onActivityResult
        BaseFragmentActivity.startForResult(
            this@IdentityFragment,
            VkIdentityActivity::class.java,
            CityChooserScreen::class.java,
            CityChooserScreen.CityChooserArgsBuilder(cityId).getArgs(),
            747
        )
    }

    private fun sendResult(resultIntent: Intent) {
        (getActivity() as Activity?)?.let {
            // -1 is Activity.RESULT_OK; the activity finishes right after, so the intent goes to
            // whoever started it. If the fragment is detached, getActivity is null and nothing is
            // sent.
            it.setResult(-1, resultIntent)
            it.finish()
        }
    }

    override fun onDestroyView() {
        presenter.onDestroyView()
        super.onDestroyView()
    }

    override fun start() {
        presenter.start()
    }

    override fun setLabels(list: List<WebIdentityLabel>) {
        presenter.setLabels(list)
    }

    override fun canProceed(): Boolean {
        return presenter.canProceed()
    }

    override fun handleEvent(apiException: ApiException) {
        presenter.handleEvent(apiException)
    }

    override fun showIdentityCard(identityCard: IdentityCard) {
        presenter.showIdentityCard(identityCard)
    }

    override fun updateIdentityCard(identityCard: IdentityCard) {
        presenter.updateIdentityCard(identityCard)
    }

    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        // The superclass always sees the result, but the delegate gets only request 747 with
        // RESULT_OK; canceled picks and other requests are dropped.
        if (i == 747 && i2 == -1) {
            presenter.onActivityResult(intent)
        }
    }

    override fun reset() {
        presenter.reset()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The bundle from ArgsBuilder reaches the delegate here, before onCreateView asks it for
        // the view.
        presenter.onCreate(getArguments())
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View? {
        return presenter.onCreateView(layoutInflater, viewGroup, bundle)
    }

    /**
     * The type and card keys are always set; the identity id, screen and context keys appear only
     * if their with-methods are called, and each returns this so calls chain.
     */
    class ArgsBuilder(type: String, cardData: AccountSettings) {
        private val args: Bundle = Bundle()

        init {
            args.putString("arg_type", type)
            args.putParcelable("arg_identity_card", cardData)
        }

        fun withIdentityId(identityId: Int): ArgsBuilder {
            args.putInt("arg_identity_id", identityId)
            return this
        }

        fun withScreen(screen: AuthSupportType): ArgsBuilder {
            args.putSerializable("screen", screen)
            return this
        }

        fun withIdentityContext(context: IdentityContext): ArgsBuilder {
            args.putParcelable("arg_identity_context", context)
            return this
        }

        /**
         * Returns the builder's own bundle, so later with-calls still change a bundle already
         * handed out.
         */
        fun getArgs(): Bundle {
            return args
        }

    }
}
