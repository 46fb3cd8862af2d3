/*
 * Silent-login screen that shows a swipeable list of accounts found for quick sign-in and draws
 * whatever state a JalsaVelPresenter pushes through render. User input flows one way: login,
 * retry, terms-more, legal-link and account-selection events all go to the presenter, which
 * answers with LoadingState, SuccessState, ErrorState or UsersState. render toggles the status row
 * (progress, icon, text, retry) and the user-info group. For UsersState it binds the selected
 * account's name, phone, button label and legal text. Attach and detach start and stop both the
 * presenter and the linkified terms text, and attach also installs the snap listener that reports
 * the centred account.
 */
package com.vk.auth.ui.silent

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.vk.auth.ui.fastlogin.StickyRecyclerView
import com.vk.auth.ui.fastlogin.VkConnectInfoHeader
import app.auth.PhoneFormatter
import vkauth.consent.ConsentFragment
import app.ext.getThemeColor
import app.ext.getTintedDrawableAttr
import app.ext.hide
import app.ext.show
import app.auth2.LegalLinksText
import app.dormelix.LinkifiedText
import resources.R
import jalsavel.AuthInfoItem
import silentlogin.ErrorState
import silentlogin.LoadingState
import silentlogin.JalsaVelPresenter
import silentlogin.JalsaVelState
import silentlogin.JalsaVelView
import silentlogin.SuccessState
import silentlogin.UsersState
import widget.withAppTheme
import app.auth.silent.JalsaVelUiInfo
import app.auth.silent.UserSelectAdapter

class VkSilentLoginView @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(ctx.withAppTheme(), set, defStyleAttr), JalsaVelView {

    /**
     * Produces the agreement HTML under the login button; bindUserInfo feeds it the button label
     * so the legal text names the same action the user taps.
     */
    private val loginTextFormatter = LegalLinksText(
        multipleLinksResId = R.string.vk_silent_agreement,
        singleLinkResId = R.string.vk_silent_vk_agreement,
        plainResId = R.string.vk_silent_privacy
    )
    private val termsView: TextView
    private val userNameView: TextView
    private val userPhoneView: TextView
    private val loginButton: Button
    private val userInfoGroup: Group
    private val statusProgress: ProgressBar
    private val statusIcon: ImageView
    private val statusText: TextView
    private val statusRetryView: TextView

    private val presenter: JalsaVelPresenter
    /**
     * Renders termsView as HTML with links in the theme link colour and forwards link taps to the
     * presenter.
     */
    private val legalInfoHelper: LinkifiedText

    private val usersRecycler: StickyRecyclerView
    private val usersAdapter: UserSelectAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.vk_silent_login, this, true)

        val infoHeader = findViewById<VkConnectInfoHeader>(R.id.info_header)
        termsView = findViewById(R.id.vk_terms)
        userNameView = findViewById(R.id.user_name)
        userPhoneView = findViewById(R.id.user_phone)
        loginButton = findViewById(R.id.login_button)
        userInfoGroup = findViewById(R.id.user_info_group)

        infoHeader.setLogoMode(8)

        statusProgress = findViewById(R.id.status_progress)
        statusIcon = findViewById(R.id.status_icon)
        statusText = findViewById(R.id.status_text)
        statusRetryView = findViewById(R.id.status_error_retry)

        presenter = JalsaVelPresenter(context, this)
        loginButton.setOnClickListener { presenter.onLoginClick() }
        statusRetryView.setOnClickListener { presenter.onRetryClick() }

        legalInfoHelper = LinkifiedText(
            false,
            linkColor = context.getThemeColor(R.attr.linkColor),
            urlClickListener = presenter::onLegalInfoLinkClick
        ).also {
            // Attached once here and again on every onAttachedToWindow, because
            // onDetachedFromWindow detaches it.
            it.attachTo(termsView)
        }

        findViewById<View>(R.id.vk_terms_more).setOnClickListener { presenter.onTermsMoreClick() }

        usersRecycler = findViewById(R.id.users_recycler)

        val selectColor = context.getThemeColor(R.attr.accentColor)
        // Item clicks report the position only to the presenter; the adapter's highlight is moved
        // by the snap listener set in onAttachedToWindow.
        usersAdapter = UserSelectAdapter(selectColor) { position ->
            presenter.onUserSelected(position)
        }
        usersRecycler.adapter = usersAdapter
        // Nested scrolling is turned off for the account list.
        ViewCompat.setNestedScrollingEnabled(usersRecycler, false)
    }

    override fun render(state: JalsaVelState) {
        // LoadingState and SuccessState fall through to the hide of the retry view at the end.
        // ErrorState returns early so the retry view stays shown. UsersState hides it itself
        // before returning. Any other state returns without touching the views.
        when (state) {
            is LoadingState -> {
                userInfoGroup.hide()
                statusProgress.show()
                statusIcon.hide()
                statusText.show()
                statusText.text = context.getString(R.string.vk_silent_status_loading)
            }
            is SuccessState -> {
                userInfoGroup.hide()
                statusProgress.hide()
                statusIcon.show()

                val icon = context.getTintedDrawableAttr(R.drawable.ic_done_24, R.attr.accentColor)
                statusIcon.setImageDrawable(icon)
                statusText.show()
                val text = context.getString(R.string.vk_silent_status_success)
                statusText.text = text
                // The icon's content description repeats the status text so accessibility services
                // read the same message.
                statusIcon.contentDescription = text
            }
            is ErrorState -> {
                userInfoGroup.hide()
                statusProgress.hide()
                statusIcon.show()

                val icon = context.getTintedDrawableAttr(R.drawable.ic_error_36, R.attr.errorAccentColor)
                statusIcon.setImageDrawable(icon)
                statusText.show()
                val text = context.getString(R.string.vk_silent_status_error)
                statusText.text = text
                statusIcon.contentDescription = text
                statusRetryView.show()
                return
            }
            is UsersState -> {
                usersAdapter.setUsers(state.users)
                userInfoGroup.show()

                statusIcon.hide()
                statusProgress.hide()
                statusText.hide()
                statusRetryView.hide()

                val selectedPosition = state.selectedPosition
                // Both the scroll and the bind use the same position; getOrNull means a position
                // outside the list (for example -1, or 3 in a list of 3) binds nothing and leaves
                // the previous name, phone and button text.
                usersRecycler.scrollToPosition(selectedPosition)
                val selectedUser = state.users.getOrNull(selectedPosition)
                if (selectedUser != null) {
                    bindUserInfo(selectedUser)
                }

                return
            }
            else -> return
        }
        statusRetryView.hide()
    }

    override fun showConsentScreen(authInfoItem: AuthInfoItem?) {
        // Unwrap context wrappers until the hosting FragmentActivity is found
        var activityContext: Context = context
        // Stops at the first FragmentActivity, or at the first context that is neither a
        // FragmentActivity nor a ContextWrapper.
        while (activityContext !is FragmentActivity && activityContext is ContextWrapper) {
            activityContext = activityContext.baseContext
        }
        val fragmentManager = (activityContext as? FragmentActivity)?.supportFragmentManager
        // The !! makes this throw NullPointerException unless the view sits inside a
        // FragmentActivity; a null authInfoItem passes a null avatar.
        ConsentFragment.newInstance(authInfoItem?.avatar200)
            .showSafely(fragmentManager!!, "ConsentScreen")
    }

    private fun bindUserInfo(selectedUser: JalsaVelUiInfo) {
        val item = selectedUser.jalsaVelInfo
        // Name is first and last name joined by one space, e.g. "Ann Lee".
        userNameView.text = "${item.firstName} ${item.lastName}"
        userPhoneView.text = PhoneFormatter.format(item.phone)

        // The login button label is built from the first name only.
        val loginButtonText = context.getString(R.string.vk_silent_login_as, item.firstName)
        loginButton.text = loginButtonText
        val agreementText = loginTextFormatter.getAgreementText(context, loginButtonText)
        legalInfoHelper.setHtmlText(agreementText)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A snap both moves the adapter's highlight and tells the presenter, keeping the highlight
        // and the presenter's selection on the same account.
        usersRecycler.setOnSnapPositionChangeListener(object : StickyRecyclerView.OnSnapPositionChangeListener {
            override fun onSnapPositionChanged(position: Int) {
                usersAdapter.setSelectedPosition(position)
                presenter.onUserSelected(position)
            }
        })
        // The presenter starts only after the snap listener is in place, so snap events from the
        // first render reach it.
        presenter.onAttached()
        legalInfoHelper.attachTo(termsView)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.onDetached()
        // The presenter is detached after super, and the terms text is detached last;
        // onAttachedToWindow restores both.
        legalInfoHelper.detach()
    }
}
