/*
 * Builds the filter form in code each time the dialog is created and binds it to listener.params:
 * gender as a radio group, ages as two number fields, relationship as a spinner. Nothing is
 * written until Apply, which copies every control back into params and then calls onApply. Cancel
 * leaves params untouched. FilterDialog only hosts the dialog and needs its controller set before
 * it is shown.
 */
package search

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.model.RelationsStatus
import com.vk.search.view.PeopleFilterListener
import device.DimensionUtils
import res.R

/**
 * The people search filter dialog: gender, age range and relationship status of the listener's
 * parameters; Apply writes them back and tells the listener.
 */
class SearchViewController(private val activity: FragmentActivity, private val listener: PeopleFilterListener) {

    fun show(fragmentManager: FragmentManager) {
        // The controller is set before show, so onCreateDialog can find it. TAG names the fragment
        // in the manager.
        FilterDialog().also { it.controller = this }.show(fragmentManager, TAG)
    }

    private fun createDialog(): Dialog {
        val params = listener.params
        val pad = DimensionUtils.dp(16)
        val layout = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, 0)
        }
        val genders = RadioGroup(activity)
        // Radio ids are the API's gender values: 0 any, 1 female, 2 male.
        listOf(R.string.people_filter_any, R.string.female_s, R.string.male_s).forEachIndexed { value, text ->
            genders.addView(RadioButton(activity).apply { id = value + 1; setText(text) })
        }
        // Ids are gender plus one, so gender 0 checks the first button; Apply subtracts the one
        // again.
        genders.check(params.gender + 1)
        val ageFrom = ageInput(params.ageFrom, R.string.vk_from)
        val ageTo = ageInput(params.ageTo, R.string.vk_to)
        val ages = LinearLayout(activity).apply {
            addView(ageFrom, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(ageTo, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // The status names take the grammatical form for the gender already saved in params.
        // Picking another radio button does not relabel the spinner.
        val male = params.gender == 2
        val relationships = Spinner(activity).apply {
            adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_dropdown_item,
                RelationsStatus.values().map { it.getName(activity, male) })
            // The spinner position equals the ordinal because the list is built from values() in
            // order. Apply maps the position back the same way.
            setSelection(params.relationship.ordinal)
        }
        layout.addView(label(R.string.people_filter_gender))
        layout.addView(genders)
        layout.addView(label(R.string.people_filter_age))
        layout.addView(ages)
        layout.addView(label(R.string.people_filter_relationship))
        layout.addView(relationships)
        return AlertDialog.Builder(activity)
            .setTitle(R.string.filters)
            .setView(layout)
            .setPositiveButton(R.string.people_filter_apply) { _, _ ->
                params.gender = genders.checkedRadioButtonId - 1
                params.ageFrom = ageFrom.text.toString().toIntOrNull() ?: 0
                params.ageTo = ageTo.text.toString().toIntOrNull() ?: 0
                params.relationship = RelationsStatus.values()[relationships.selectedItemPosition]
                listener.onApply()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun label(text: Int) = TextView(activity).apply { setText(text) }

    private fun ageInput(value: Int, hint: Int) = EditText(activity).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        setHint(hint)
        // 0 stands for no limit, so the field stays empty and shows its hint. Apply turns an empty
        // or non-numeric field back into 0.
        if (value != 0) setText(value.toString())
    }

    /** Hosts the dialog; one restored without its controller closes at once. */
    class FilterDialog : DialogFragment() {
        internal var controller: SearchViewController? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // After a restore the fragment is recreated without a controller. It dismisses itself
            // and returns the base dialog, because onCreateDialog must still return one.
            val dialog = controller?.createDialog()
            if (dialog == null) dismissAllowingStateLoss()
            return dialog ?: super.onCreateDialog(savedInstanceState)
        }
    }

    companion object {
        const val TAG = "people_search_filters"
    }
}
