/*
 * Shows a list of countries in a RecyclerView, each row a CountryView that is marked when its code
 * matches the stored selected code. The list is built once at construction, with a default entry
 * first. Tapping a row hands a CountrySelection for that entry to the selectCountry callback.
 */
package app.identity.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import countries.CountryProvider
import ext.onClick
import ui.countries.Country
import model.CountrySelection
import views.CountryView

class CountryAdapter(
    context: Context,
    private val selectCountry: (CountrySelection) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The default entry is placed before all loaded countries
    private val countries: List<Country> =
        CountryProvider.loadCountries(context).toMutableList().apply { add(0, CountryProvider.getDefaultCountry(context, this)) }
    /**
     * Null means no row is marked. isSelected reads this value only when a row is bound.
     */
    private var selectedCode: Int? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val country = countries[position]
        (holder as CountryHolder).bind(country)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryHolder =
        CountryHolder(
            CountryView(parent.context)
        )

    fun setSelectedCode(code: Int?) {
        this.selectedCode = code
    }

    /**
     * For example, with selectedCode 5, a country with code 5 is marked and one with code 7 is
     * not; with null, nothing is marked.
     */
    private fun isSelected(code: Int): Boolean = selectedCode?.let { it == code } ?: false

    override fun getItemCount(): Int = countries.size

    inner class CountryHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                // Looks up the entry at the holder's current adapter position at tap time, so the
                // callback gets the row shown now; its selected flag is always false.
                val country = countries[adapterPosition]

                selectCountry(
                    CountrySelection(
                        code = country.code,
                        name = country.name,
                        dialCode = country.dialCode,
                        flagUrl = country.flagUrl,
                        selected = false
                    )
                )
            }
        }

        fun bind(country: Country) {
            (itemView as CountryView).setCountry(country.name, isSelected(country.code))
        }
    }
}
