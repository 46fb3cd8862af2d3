/*
 * items is the full list and never changes; filter recomputes shown from it, and every other
 * method reads shown, so positions refer to the filtered list.
 */
package ui.countries

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.userlist.LetterHeaderItem
import app.ui.userlist.ListItem

/**
 * The picker's rows: letter headers and countries. [filter] narrows them to the countries whose
 * name starts with the text, or, for a text starting with "+" or a digit, whose dialing code does
 * (shortest codes first).
 */
class CountryAdapter(
    private val items: List<ListItem>,
    private val onCountryClick: (Country) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var shown: List<ListItem> = items

    fun filter(prefix: String) {
        val text = prefix.trim()
        // Filtered results hold only countries, so letter headers appear only in the unfiltered
        // list.
        val countries = items.filterIsInstance<CountryItem>()
        // Name matching ignores case, so "ger" matches a name that starts with "Ger".
        shown = when {
            text.isEmpty() -> items
            text[0] == '+' || text[0].isDigit() -> {
                // A missing "+" is added, so "44" and "+44" both give "+44" for
                // PhoneCodePrefixFilter; CodeLengthComparator then orders the matches.
                val code = if (text[0] == '+') text else "+$text"
                countries.filter(PhoneCodePrefixFilter(code)).sortedWith(CodeLengthComparator())
            }
            else -> countries.filter { it.country.name.startsWith(text, true) }
        }
        // Rebinds the whole list, because the filtered list can differ anywhere.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int = if (shown[position] is CountryItem) TYPE_COUNTRY else TYPE_HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(view) {}.also { holder ->
            if (viewType == TYPE_COUNTRY) view.setOnClickListener {
                // The position is read at click time. NO_POSITION (-1) or an index left stale by a
                // refilter gives null, and the click is ignored.
                val item = shown.getOrNull(holder.adapterPosition) as? CountryItem
                if (item != null) onCountryClick(item.country)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val text = holder.itemView as TextView
        when (val item = shown[position]) {
            is CountryItem -> text.text = "${item.country.name} +${item.country.phoneCode}"
            is LetterHeaderItem -> text.text = item.letter.toString()
        }
    }

    override fun getItemCount(): Int = shown.size

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_COUNTRY = 1
    }
}
