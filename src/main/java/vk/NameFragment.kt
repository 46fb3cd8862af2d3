/*
 * requiredNameType chooses the layout and, through whether the last-name field exists, what
 * onContinue stores: one full name, or a first and a last name. The continue button follows the
 * fields' text, and the presenter is attached with the view and detached before the fields are
 * dropped.
 */
package vk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import app.auth.ui.BaseFragment
import auth.signup.SignUpStepPresenter
import naming.RequiredNameType
import res.R
import signup.SignUpField

/**
 * The name step of sign-up: a first and a last name, or one full name, as the flow requires.
 */
class NameFragment : BaseFragment<SignUpStepPresenter>() {

    private var firstName: EditText? = null
    private var lastName: EditText? = null

    /**
     * No argument, or an argument of another type, falls back to FULL_NAME.
     */
    private val requiredNameType: RequiredNameType
        get() = arguments?.getSerializable(KEY_NAME_TYPE) as? RequiredNameType ?: RequiredNameType.FULL_NAME

    override fun createPresenter(savedInstanceState: Bundle?) = SignUpStepPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val both = requiredNameType == RequiredNameType.FIRST_AND_LAST_NAME
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(EditText(context).apply {
                id = R.id.vk_auth_first_name
                setHint(if (both) R.string.vk_auth_first_name_hint else R.string.vk_auth_full_name_hint)
            })
            // Only FIRST_AND_LAST_NAME gets a second field; the first field then holds the first
            // name, otherwise the full name.
            if (both) addView(EditText(context).apply { id = R.id.vk_auth_last_name; setHint(R.string.vk_auth_last_name_hint) })
            addView(Button(context).apply { id = R.id.continue_btn; setText(R.string.continue_action) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firstName = view.findViewById(R.id.vk_auth_first_name)
        // Null when that field was not added, which later tells onContinue that one full name is
        // wanted.
        lastName = view.findViewById(R.id.vk_auth_last_name)
        presenter.attachView(this)
        val continueButton = view.findViewById<View>(R.id.continue_btn)
        continueButton.setOnClickListener { onContinue() }
        // Continue is off while a name is blank.
        val updateContinue = { continueButton.isEnabled = listOfNotNull(firstName, lastName).none { it.text.toString().trim().isEmpty() } }
        firstName?.doAfterTextChanged { updateContinue() }
        lastName?.doAfterTextChanged { updateContinue() }
        // Runs once, so the button starts disabled while the fields are empty.
        updateContinue()
    }

    private fun onContinue() {
        val first = firstName?.text?.toString()?.trim().orEmpty()
        val last = lastName?.text?.toString()?.trim()
        // Checked again on click: blank text such as "  " trims to empty and stops here without
        // calling the presenter.
        if (first.isEmpty() || last?.isEmpty() == true) return
        presenter.onStepDone { holder ->
            if (last == null) {
                // In the full-name case, "Ann Lee" goes in whole as the first argument, with the
                // first and last name null; gender and avatar are passed back unchanged from the
                // holder.
                holder.fillProfile(first, null, null, holder.gender, holder.avatarUri)
                holder.completedFields.add(SignUpField.NAME)
            } else {
                // Here "Ann" and "Lee" fill the second and third arguments, and the full name
                // stays null.
                holder.fillProfile(null, first, last, holder.gender, holder.avatarUri)
                holder.completedFields.add(SignUpField.FIRST_LAST_NAME)
            }
        }
    }

    override fun onDestroyView() {
        presenter.detachView()
        firstName = null
        lastName = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_NAME_TYPE = "requiredNameType"
        private const val KEY_ADD_TO_BACK_STACK = "addToBackStack"
        private const val KEY_SCREEN_MODE = "screenMode"

        /**
         * RequiredNameType is stored as Serializable and read back by requiredNameType.
         */
        fun newArgs(requiredNameType: RequiredNameType, addToBackStack: Boolean, screenMode: Boolean) = Bundle().apply {
            putSerializable(KEY_NAME_TYPE, requiredNameType)
            putBoolean(KEY_ADD_TO_BACK_STACK, addToBackStack)
            putBoolean(KEY_SCREEN_MODE, screenMode)
        }
    }
}
