/*
 * Builds a search field above a list entirely in code. Every text change disposes the previous
 * search and starts a new one, so only the latest query's answer fills the list. cities holds that
 * answer in row order for the click handler. The country comes from the arguments that
 * CityChooserArgsBuilder makes. The picked city is set as the host activity's result, and the
 * activity finishes.
 */
package citychooser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.identity.model.Contact
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import superapp.bridge.ServiceLocator

/**
 * Finds a city of a country by the start of its name (database.getCities); the city tapped comes
 * back as the result ("city_id", "city_title").
 */
class CityChooserScreen : Fragment() {

    private var search: Disposable? = null
    /**
     * Kept in the same order as the adapter's rows, so a clicked position indexes it directly.
     */
    private var cities: List<Contact> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val query = EditText(context).apply { setSingleLine() }
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        val list = ListView(context).apply { this.adapter = adapter }
        // Relies on load replacing cities and the adapter rows together.
        list.setOnItemClickListener { _, _, position, _ ->
            val city = cities[position]
            activity?.run {
                // The caller reads back the extras city_id and city_title.
                setResult(Activity.RESULT_OK, Intent().putExtra("city_id", city.id).putExtra("city_title", city.name))
                finish()
            }
        }
        query.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Each keystroke restarts the search.
            override fun afterTextChanged(s: Editable?) = load(s?.toString(), adapter)
        })
        // A first search with no query fills the list before the user types.
        load(null, adapter)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(list)
        }
    }

    private fun load(query: String?, adapter: ArrayAdapter<String>) {
        // Dropping the old subscription keeps a slow, older answer from overwriting a newer one.
        search?.dispose()
        // requireArguments throws IllegalStateException when the screen was created without a
        // bundle.
        val countryId = requireArguments().getInt(KEY_COUNTRY_ID)
        // An empty query is sent as null, the same as the first load.
        search = ServiceLocator.getComponents().webConfig.searchContacts(countryId, query?.ifEmpty { null })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ found ->
                cities = found.filterNotNull()
                // The error handler does nothing, so a failed search leaves the previous list on
                // screen.
                adapter.clear()
                adapter.addAll(cities.map { it.name })
            }, {})
    }

    override fun onDestroyView() {
        // Stops a search from answering after the views are gone.
        search?.dispose()
        super.onDestroyView()
    }

    class CityChooserArgsBuilder(countryId: Int) {
        /**
         * getArgs hands out this same Bundle rather than a copy.
         */
        private val args = Bundle().apply { putInt(KEY_COUNTRY_ID, countryId) }

        fun getArgs(): Bundle = args
    }

    private companion object {
        const val KEY_COUNTRY_ID = "country_id"
    }
}
