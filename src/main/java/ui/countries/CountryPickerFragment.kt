/*
 * Shows a full-height bottom sheet listing the countries passed in its arguments, grouped under
 * letter headers, with a search field whose query events refilter the list. Tapping a country
 * dismisses the sheet and pushes that country to CountryBus. onCreate builds the item list and
 * adapter, and onCreateView creates the search view. onViewCreated subscribes to queries and
 * registers a keyboard observer, and onDestroyView undoes both. getContext returns a themed copy
 * of the attach context, held only between onAttach and onDetach.
 */
package ui.countries

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.InsetsObserver
import app.auth.ViewUtils
import app.ext.tint
import app.ui.userlist.LetterHeaderItem
import app.ui.userlist.ListItem
import app.valvato.TextChangeEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vk.core.ui.themes.VKPlaceholderView
import com.vk.internal.core.ui.search.BaseVkSearchView
import io.reactivex.rxjava3.disposables.Disposable as Subscription
import authlib.AuthLibBridge
import util.ContextResourceUtils
import res.ResAttrs
import resources.ResIds
import resources.ResLayouts
import resources.ResStyles
import widget.ContextThemes

class CountryPickerFragment : BottomSheetDialogFragment() {

    /**
     * Hides the search keyboard when the insets observer reports it hidden; this same instance is
     * added in onViewCreated and removed in onDestroyView.
     */
    private val searchCallbacks = object : InsetsObserver.KeyboardObserver {
        override fun onKeyboardHidden() {
            searchView.hideKeyboard()
        }

        override fun onKeyboardShown(height: Int) {
        }
    }

    private lateinit var searchDisposable: Subscription
    private lateinit var adapter: CountryAdapter
    private lateinit var items: MutableList<ListItem>
    private lateinit var searchView: BaseVkSearchView
    private lateinit var toolbar: Toolbar

    private var hostContext: Context? = null

    /**
     * requireContext and other context lookups in this fragment go through here, so they get the
     * themed context rather than the raw host one.
     */
    override fun getContext(): Context? {
        return hostContext
    }

    override fun getTheme(): Int {
        return ResStyles.bottom_sheet_theme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Grouping only compares each name's first letter with the previous name's, so the list
        // must already be sorted: Austria, Brazil, Angola gives headers A, B, A.
        val countries = getCountries(requireArguments())
        items = ArrayList()
        var characters: Char? = null
        items.clear()

        // A header item goes before each group of countries sharing a first letter
        for (idx in countries.indices) {
            val country = countries[idx]
            // An empty country name would throw here.
            val char = country.name[0]

            if (characters == null || char != characters) {
                characters = char

                items.add(LetterHeaderItem(characters))
            }

            items.add(CountryItem(country))
        }

        // Dismisses first, then publishes the chosen country to CountryBus.
        adapter = CountryAdapter(items) {
            dismiss()
            CountryBus.bus.accept(it)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = ContextThemes.withAppTheme(context)
    }

    override fun onDetach() {
        super.onDetach()
        hostContext = null
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        if (window != null) {
            // Picks the status bar style from whether the navigation bar color is light.
            ViewUtils.setLightStatusBar(window, ViewUtils.isColorLight(window.navigationBarColor))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Expands and stretches the sheet each time the dialog is shown.
            setOnShowListener { configureBottomSheet(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(null)

        return inflater.inflate(ResLayouts.countries_fragment, container, false).apply {
            // searchView must be set here, before onViewCreated subscribes to it; it takes the
            // placeholder's place in the inflated layout.
            searchView = AuthLibBridge.getBrandingProvider().createSearchView(inflater.context).apply {
                setVoiceInputEnabled(false)
            }

            findViewById<VKPlaceholderView>(ResIds.search_placeholder).replaceWith(searchView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(ResIds.toolbar)
        // Each query event refilters the adapter through onSearchQuery.
        searchDisposable = searchView.observeQueryChangeEvents(300L, true).subscribe { onSearchQuery(it) }

        toolbar.setTitleTextAppearance(requireContext(), ResStyles.toolbar_text_appearance)
        toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        toolbar.navigationIcon?.apply { tint(ContextResourceUtils.getColorFromAttr(requireContext(), ResAttrs.icon_color)) }

        view.findViewById<RecyclerView>(ResIds.recycler).apply {
            adapter = this@CountryPickerFragment.adapter
            layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)

            // Lets the bottom sheet behavior follow the list's nested scrolling.
            ViewCompat.setNestedScrollingEnabled(this, true)
        }

        InsetsObserver.addObserver(searchCallbacks)
        searchView.showKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops query events from reaching the adapter once the view is gone.
        searchDisposable.dispose()
        InsetsObserver.removeObserver(searchCallbacks)
    }

    private fun onSearchQuery(event: TextChangeEvent) {
        val prefix = event.text.toString()
        adapter.filter(prefix)
    }

    private fun configureBottomSheet(bottomSheet: DialogInterface?) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog. The sheet
        // is expanded and given full height so it fills the screen, and nothing changes if the
        // sheet view is not found.
        val behavior = (bottomSheet as BottomSheetDialog).findViewById<View>(ResIds.bottom_sheet)

        if (behavior != null) {
            val bh = BottomSheetBehavior.from(behavior)
            bh.state = BottomSheetBehavior.STATE_EXPANDED

            val params = behavior.layoutParams
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            behavior.layoutParams = params
        }
    }

    private fun onNavigationClick(view: View?) {
        dismiss()
    }

    companion object {

        fun newInstance(countries: List<Country>): CountryPickerFragment {
            return CountryPickerFragment().apply {
                arguments = Bundle(1).apply {
                    // The key must match the one getCountries reads; the list is copied into an
                    // ArrayList because the bundle stores that type.
                    putParcelableArrayList("countries", ArrayList(countries))
                }
            }
        }

        private fun getCountries(bundle: Bundle): List<Country> {
            // Throws a NullPointerException if the arguments lack the countries list.
            return bundle.getParcelableArrayList<Country>("countries")!!
        }
    }
}
