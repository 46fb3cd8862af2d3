/*
 * newArgs packs an optional known date and the optional flag. onViewCreated prefills the field
 * from them and wires the button, and onContinue parses the field and tells the presenter how to
 * update the sign-up data. The presenter is attached with the view and detached before the field
 * reference is dropped.
 */
package uk

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.auth.ui.BaseFragment
import auth.signup.SignUpStepPresenter
import date.Birthday
import res.R
import signup.BirthDate
import signup.SignUpField

/**
 * The birthday step of sign-up: a date as DD.MM.YYYY, prefilled with the one the flow knows; an
 * optional step may be left empty.
 */
class BirthdayFragment : BaseFragment<SignUpStepPresenter>() {

    private var dateField: EditText? = null

    override fun createPresenter(savedInstanceState: Bundle?) = SignUpStepPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(EditText(context).apply {
                id = R.id.vk_auth_birthday
                setHint(R.string.vk_auth_birthday_hint)
                inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
            })
            addView(Button(context).apply { id = R.id.continue_btn; setText(R.string.continue_action) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dateField = view.findViewById(R.id.vk_auth_birthday)
        val args = arguments
        // Prefills only on first creation, because after a restore the EditText brings back what
        // the user typed; a missing day key means no known date.
        if (savedInstanceState == null && args != null && args.containsKey(KEY_DAY)) {
            // Zero-padded: day 5, month 3, year 1990 give 05.03.1990.
            dateField?.setText("%02d.%02d.%04d".format(args.getInt(KEY_DAY), args.getInt(KEY_MONTH), args.getInt(KEY_YEAR)))
        }
        presenter.attachView(this)
        view.findViewById<View>(R.id.continue_btn).setOnClickListener { onContinue() }
    }

    private fun onContinue() {
        // Pieces that are not numbers are dropped before counting. "5.3.1990" gives [5, 3, 1990],
        // and an empty field gives an empty list.
        val parts = dateField?.text?.toString()?.trim()?.split('.')?.mapNotNull { it.toIntOrNull() }.orEmpty()
        val optional = arguments?.getBoolean(KEY_OPTIONAL) == true
        when {
            // Day 1..31 and month 1..12 are checked; the year goes to Birthday as typed.
            parts.size == 3 && parts[0] in 1..31 && parts[1] in 1..12 ->
                presenter.onStepDone { it.addBirthday(Birthday(parts[0], parts[1], parts[2])) }
            // Optional and blank marks the step done with no birthday; any other text that fails
            // to parse leaves the screen unchanged.
            optional && dateField?.text.isNullOrBlank() ->
                presenter.onStepDone { it.completedFields.add(SignUpField.BIRTHDAY) }
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        dateField = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_DAY = "day"
        private const val KEY_MONTH = "month"
        private const val KEY_YEAR = "year"
        private const val KEY_OPTIONAL = "isOptional"

        fun newArgs(type: BirthDate?, isOptional: Boolean) = Bundle().apply {
            type?.let {
                putInt(KEY_DAY, it.day)
                putInt(KEY_MONTH, it.month)
                putInt(KEY_YEAR, it.year)
            }
            putBoolean(KEY_OPTIONAL, isOptional)
        }
    }
}
