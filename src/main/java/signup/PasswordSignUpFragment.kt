/*
 * Backs the sign-up screen where the user picks a password, forwarding each edit of the password
 * and repeat fields to PasswordSignUpPresenter and showing the presenter's verdicts. Verdicts
 * appear as a complexity bar with a bold lead word, as error backgrounds on the fields, or as a
 * snackbar. onCreate must read the arguments before the base class runs. onViewCreated binds the
 * views, registers listeners and keyboard observers, attaches the presenter and picks complexity
 * mode or repeat-field mode. onDestroyView removes the same listener instances and observers
 * before the base class tears the view down.
 */
package signup

import stats.AuthSupportType
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.auth.ui.BaseFragment
import superapp.bridge.ServiceLocator
import com.vk.auth.enterpassword.VkEnterPasswordProgressBarView
import com.vk.auth.ui.VkAuthPasswordView
import device.DimensionUtils
import app.valvato.TextChangeEvent
import app.ext.hide
import app.ext.getThemeColor
import app.ext.show
import viewext.textChanges
import io.reactivex.rxjava3.core.Observable
import app.auth.ActionOnKeyboardShown
import app.auth.InsetsObserver as KeyboardController
import device.KeyboardUtils
import res.R
import snackbar.AuthSnackbar
import widget.withAppTheme
import app.tracking.TrackingElementName
import app.tracking.TrackingManager
import tracking.TrackingTextWatcher
import app.tracking.viewToBooleanString

/**
 * Open, with protected view fields, so subclasses can reuse the flow and restyle the same views.
 */
open class PasswordSignUpFragment :
    BaseFragment<PasswordSignUpPresenter>(),
    PasswordSignUpView {

    companion object {
        /**
         * The key written here must match the one onCreate reads with !!, or creating the fragment
         * throws.
         */
        fun newArgs(isAdditionalSignUp: Boolean) =
            Bundle().apply {
                putBoolean("isAdditionalSignUp", isAdditionalSignUp)
            }
    }

    /**
     * These lateinit views are assigned only in onViewCreated; touching them earlier or from an
     * earlier view throws UninitializedPropertyAccessException.
     */
    protected lateinit var passwordSmartTextInputLayout: VkAuthPasswordView
    protected lateinit var repeatPasswordSmartTextInputLayout: VkAuthPasswordView
    protected lateinit var passwordView: EditText
    protected lateinit var repeatPasswordView: EditText
    protected lateinit var enterPasswordProgressBarView: VkEnterPasswordProgressBarView
    protected lateinit var titleView: TextView
    protected lateinit var subtitleView: TextView
    protected lateinit var errorView: TextView
    /**
     * Chooses between the two analytics screen types in getAnalyticsScreen.
     */
    private var isAdditionalSignUp = false

    /** The screen's parts the base finds: the continue button, the logo header and the scroll view. */
    private val submitButton: View?
        get() = nextButton

    /**
     * Looked up on each access, so it is null before the view exists or when the layout has no
     * logo.
     */
    private val iconView: View?
        get() = view?.findViewById(R.id.logo)

    /**
     * Same view as iconView, so hasHeaderInfo is true only when the layout contains the logo.
     */
    private val headerInfo: View?
        get() = iconView

    /**
     * A property named scrollView would compile to a getScrollView() getter and clash with the
     * inherited method of that name; the JvmName renames the getter.
     */
    @get:JvmName("scrollViewOrNull")
    private val scrollView
        get() = getScrollView()

    /**
     * Mirrors the password field's show/hide state onto the repeat field; kept in a field so
     * onDestroyView can remove the same lambda instance.
     */
    private val repeatTransformationToggle = {
        passwordTransformationEnabled: Boolean ->
        repeatPasswordSmartTextInputLayout.setPasswordTransformationEnabled(
            passwordTransformationEnabled
        )
    }

    /**
     * The reverse mirror, from the repeat field onto the password field.
     */
    private val passwordTransformationToggle = {
        passwordTransformationEnabled: Boolean ->
        passwordSmartTextInputLayout.setPasswordTransformationEnabled(passwordTransformationEnabled)
    }

    /**
     * Created anew in each onViewCreated because it captures that view's scroll view.
     */
    private lateinit var keyboardObserver: KeyboardController.KeyboardObserver

    // Hides the icon and moves the title down while the keyboard is open
    private val keyboardListener = object : KeyboardController.KeyboardObserver {

        // Assumes the title's layout params are MarginLayoutParams; any other type throws
        // ClassCastException here and in onKeyboardShown.
        override fun onKeyboardHidden() {
            iconView?.show()
            (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            titleView.requestLayout()
        }

        // Pushes the title down by 22 dp to take the place of the hidden logo.
        override fun onKeyboardShown(height: Int) {
            iconView?.hide()
            (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = DimensionUtils.dp(22)
            titleView.requestLayout()
        }

    }

    /**
     * Evaluated on each access, so it reflects the header of the current view when keyboard
     * observers are registered or removed.
     */
    private val hasHeaderInfo
        get() = headerInfo != null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the analytics screen type is set before the base class can
        // ask for it. The !! throws when the fragment was created without the arguments from
        // newArgs.
        isAdditionalSignUp = arguments?.getBoolean("isAdditionalSignUp")!!
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates through the base class helper rather than calling inflater directly.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflateLayout(inflater, container, R.layout.fragment_password_sign_up)

    /**
     * Listeners are registered before attachView, so any setPasswords call the presenter makes on
     * attach reaches it again through the text watchers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)
        errorView = view.findViewById(R.id.error)
        passwordSmartTextInputLayout = view.findViewById(R.id.password_smart_layout)
        repeatPasswordSmartTextInputLayout = view.findViewById(R.id.repeat_password_smart_layout)
        passwordView = view.findViewById(R.id.vk_password)
        repeatPasswordView = view.findViewById(R.id.vk_repeat_password)
        passwordSmartTextInputLayout.addTransformationChangeListener(repeatTransformationToggle)
        repeatPasswordSmartTextInputLayout.addTransformationChangeListener(passwordTransformationToggle)
        passwordView.setBackgroundResource(R.drawable.bg_password_input)
        repeatPasswordView.setBackgroundResource(R.drawable.bg_password_input)
        passwordView.addTextChangedListener(passwordTextWatcher)
        passwordView.addTextChangedListener(passwordValidationState)
        repeatPasswordView.addTextChangedListener(repeatPasswordTextWatcher)
        repeatPasswordView.addTextChangedListener(repeatPasswordValidationState)
        enterPasswordProgressBarView = view.findViewById(R.id.progress_bar)
        // Reads presenter.minPasswordLength, so it relies on the presenter the base class created
        // before this point.
        showMinLength()
        submitButton?.setOnClickListener { presenter.onContinueClick() }
        // Opens the keyboard only on first creation, not after restoring saved state.
        if (savedInstanceState == null) {
            KeyboardUtils.showKeyboard(passwordView)
        }
        presenter.attachView(this)
        // Complexity mode replaces the repeat field with the progress bar; otherwise the repeat
        // field is shown and the bar hidden.
        if (presenter.isComplexityCheckEnabled()) {
            repeatPasswordSmartTextInputLayout.hide()
            enterPasswordProgressBarView.show()
        } else {
            repeatPasswordSmartTextInputLayout.show()
            enterPasswordProgressBarView.hide()
        }
        // On each keyboard show, scrolls so the continue button's bottom edge is in view.
        keyboardObserver = ActionOnKeyboardShown(scrollView) {
            submitButton?.let { scrollView?.scrollTo(0, it.bottom) }
        }
        KeyboardController.addObserver(keyboardObserver)
        // onDestroyView checks this same condition again, so removal matches registration only if
        // the presenter's flag and the logo are unchanged.
        if (presenter.isComplexityCheckEnabled() && hasHeaderInfo) {
            KeyboardController.addObserver(keyboardListener)
        }
    }

    override fun createPresenter(savedInstanceState: Bundle?) = PasswordSignUpPresenter()

    override fun getAnalyticsScreen(): AuthSupportType =
        if (isAdditionalSignUp) AuthSupportType.REGISTRATION_PASSWORD_ADD else AuthSupportType.REGISTRATION_PASSWORD

    /**
     * Only the first password field is exposed as a change stream; the repeat field reaches the
     * presenter through its watcher.
     */
    override fun textChanges(): Observable<TextChangeEvent> = passwordView.textChanges()

    /**
     * setText fires the text watchers, so the presenter is told of these values as if typed.
     */
    override fun setPasswords(password: String, repeatedPassword: String) {
        passwordView.setText(password)
        repeatPasswordView.setText(repeatedPassword)
    }

    override fun setSubmitButtonEnabled(isEnabled: Boolean) {
        submitButton?.isEnabled = isEnabled
    }

    override fun onValidityChanged(isValid: Boolean) {
        // no-op
    }

    /**
     * Resets the bar to 0% with the minimum-length hint; for a minimum of 8, that 8 is formatted
     * into the string.
     */
    override fun showMinLength() {
        val text = resources.getString(
            R.string.password_min_length,
            presenter.minPasswordLength
        )
        val color = requireContext().getThemeColor(R.attr.min_length_text_color)
        enterPasswordProgressBarView.setText(text)
        enterPasswordProgressBarView.setTextColor(color)
        enterPasswordProgressBarView.setProgress(0)
    }

    /**
     * The bar fill encodes the level: 20% for errors and invalid input, 65% for normal, 100% for
     * ok.
     */
    override fun showPasswordError(errorText: String) {
        val high = resources.getString(R.string.password_complexity_error_bold)
        val text = resources.getString(R.string.password_complexity, high, errorText)
        enterPasswordProgressBarView.setComplexity(
            ssb = highlightBold(text, high),
            percentage = 20,
            color = requireContext().getThemeColor(R.attr.complexity_error_color)
        )
    }

    override fun showNormalComplexity(normalText: String) {
        val high = resources.getString(R.string.password_complexity_normal_bold)
        val text = resources.getString(R.string.password_complexity, high, normalText)
        enterPasswordProgressBarView.setComplexity(
            ssb = highlightBold(text, high),
            percentage = 65,
            color = requireContext().getThemeColor(R.attr.complexity_normal_color)
        )
    }

    override fun showOkComplexity() {
        val high = resources.getString(R.string.password_complexity_ok_bold)
        val text = resources.getString(R.string.password_complexity_ok, high)
        enterPasswordProgressBarView.setComplexity(
            ssb = highlightBold(text, high),
            percentage = 100,
            color = requireContext().getThemeColor(R.attr.complexity_ok_color)
        )
    }

    /**
     * Does nothing when the fragment is detached and context is null; the snackbar uses the app
     * theme over that context.
     */
    override fun showError(errorText: String) {
        context?.let {
            val themedContext = it.withAppTheme()
            AuthSnackbar.Builder(themedContext, ServiceLocator.getUiSettings().getSnackbarStyle())
                .setMessage(errorText)
                .setIcon(R.drawable.ic_snackbar_error)
                .setIconColor(themedContext.getThemeColor(R.attr.snackbar_icon_color))
                .build()
                .show()
        }
    }

    override fun showInvalidError(invalidText: String) {
        val high = resources.getString(R.string.password_complexity_invalid_bold)
        val text = resources.getString(R.string.password_complexity, high, invalidText)
        enterPasswordProgressBarView.setComplexity(
            ssb = highlightBold(text, high),
            percentage = 20,
            color = requireContext().getThemeColor(R.attr.complexity_error_color)
        )
    }

    /**
     * Formats minLength into the message, so a value of 6 appears as 6 in the text.
     */
    override fun showTooShortError(minLength: Int) {
        showFieldError(getString(R.string.password_error_to_short, minLength))
    }

    override fun showEqualityError() {
        showFieldError(getString(R.string.password_error_equality))
    }

    /**
     * Marks both fields with the error background and swaps the subtitle for the error text.
     */
    private fun showFieldError(errorMessage: String) {
        passwordView.setBackgroundResource(R.drawable.bg_password_input_error)
        repeatPasswordView.setBackgroundResource(R.drawable.bg_password_input_error)
        subtitleView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorView.text = errorMessage
    }

    /**
     * Bolds the first occurrence of substring; in "ab XY cd" with "XY", start 3 and finish 5. If
     * substring is absent, start is -1 and setSpan throws IndexOutOfBoundsException.
     */
    private fun highlightBold(string: String, substring: String): Spannable {
        val start = string.indexOf(substring)
        val finish = substring.length + start
        return SpannableString(string).apply {
            setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                finish,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Detaches the presenter first, then removes exactly the instances added in onViewCreated, and
     * calls super last.
     */
    override fun onDestroyView() {
        presenter.detachView()
        passwordSmartTextInputLayout.removeTransformationChangeListener(repeatTransformationToggle)
        repeatPasswordSmartTextInputLayout.removeTransformationChangeListener(passwordTransformationToggle)
        passwordView.removeTextChangedListener(passwordTextWatcher)
        passwordView.removeTextChangedListener(passwordValidationState)
        repeatPasswordView.removeTextChangedListener(repeatPasswordTextWatcher)
        repeatPasswordView.removeTextChangedListener(repeatPasswordValidationState)
        KeyboardController.removeObserver(keyboardObserver)
        // Must mirror the registration condition so keyboardListener is removed only if it was
        // added.
        if (presenter.isComplexityCheckEnabled() && hasHeaderInfo) {
            KeyboardController.removeObserver(keyboardListener)
        }
        super.onDestroyView()
    }

    /**
     * Sends the whole text to the presenter after every edit; the other two callbacks do nothing.
     */
    private val passwordTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            presenter.onPasswordChanged(s.toString())
        }
    }

    /**
     * Same as passwordTextWatcher, but for the repeat field and onRepeatPasswordChanged.
     */
    private val repeatPasswordTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            presenter.onRepeatPasswordChanged(s.toString())
        }
    }

    /**
     * Reports edits of each field to TrackingManager under its element name, alongside the
     * presenter watchers.
     */
    private val passwordValidationState =
        TrackingTextWatcher(TrackingElementName.PASSWORD, TrackingManager)

    private val repeatPasswordValidationState =
        TrackingTextWatcher(TrackingElementName.PASSWORD_VERIFY, TrackingManager)

    /**
     * Each lambda reads its field's state only when invoked, not when the list is built.
     */
    override fun getValidatedFields() = listOf(
        TrackingElementName.PASSWORD to { passwordView.viewToBooleanString() },
        TrackingElementName.PASSWORD_VERIFY to { repeatPasswordView.viewToBooleanString() }
    )

}
