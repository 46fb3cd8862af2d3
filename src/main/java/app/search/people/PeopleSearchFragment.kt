/*
 * Runs a full-screen people search in which the debounced text of the search view and one shared
 * set of filter parameters drive a PaginationHelper. The helper requests offset-based pages of
 * users from the users API and appends them to the adapter. Filter changes arrive as
 * VkEventPeopleParamsUpdated on the RxBus, including the events this fragment posts from its reset
 * button and back handling. These events refresh the status bar and filter icon, and reload the
 * list only when marked local. Picking a user returns its id to the activity with RESULT_OK, and
 * every Rx subscription is collected in one CompositeDisposable.
 */
package app.search.people

import action.SearchAction
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import superapp.bridge.ServiceLocator
import com.vk.internal.core.ui.search.BaseVkSearchView
import com.vk.lists.BasePaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.attachTo
import com.vk.search.view.PeopleFilterListener
import device.DimensionUtils
import device.KeyboardUtils
import app.ext.addTo
import io.reactivex.rxjava3.core.Observable
import app.model.Gender
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import logger.WebLogger
import app.model.PagedResponse
import rxbus.RxBus
import search.R
import search.ResetEvent
import search.SearchViewController
import search.VkEventPeopleParamsUpdated
import app.search.PeopleSearchParams
import stateview.StateController
import app.users.UserShortInfo
import viewext.findView
import viewext.findViewWithClick

/**
 * Полноэкранный экран поиска людей.
 *
 * Паттерн: BaseVkSearchView + RxBus + PeopleSearchParams.
 */
class PeopleSearchFragment : Fragment(), PaginationHelper.PagedDataProvider<PagedResponse<UserShortInfo>> {

    companion object {
        /**
         * The token is read back under the same "accessToken" key in onCreate, defaulting to an empty
         * string when absent.
         */
        fun newArgs(accessToken: String): Bundle {
            val bundle = Bundle(1)
            bundle.putString("accessToken", accessToken)
            return bundle
        }
    }

    // --- Views ---
    private var searchView: BaseVkSearchView? = null
    private var emptyView: View? = null
    private var statusView: TextView? = null
    private var paginatedView: RecyclerPaginatedView? = null
    private lateinit var adapter: UserSearchAdapter
    private var paginationHelper: PaginationHelper? = null
    private var stateView: StateController? = null
    private var filterListener: PeopleFilterListener? = null

    // --- State ---
    private lateinit var accessToken: String
    /**
     * Holds only the latest page request, so updateQuery can cancel a request still in flight for
     * the old query.
     */
    private var subscription: Disposable? = null

    // --- параметры поиска ---
    private var query: String = ""
    /**
     * A single mutable instance that copyFrom overwrites in place; openFilters hands out a copy,
     * so the filter dialog never edits this object directly.
     */
    private val searchParams = PeopleSearchParams()
    private val disposables = CompositeDisposable()

    // ──────────────────── Fragment lifecycle ────────────────────

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The listener is the one created by the most recent openFilters call, and is null until
        // filters have been opened once.
        filterListener?.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle and a missing key both yield an empty token.
        accessToken = arguments?.getString("accessToken", "") ?: ""

        // Подписка на VkEventPeopleParamsUpdated через RxBus
        RxBus.instance.events
            .filter { it is VkEventPeopleParamsUpdated }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                event as VkEventPeopleParamsUpdated
                searchParams.copyFrom(event.peopleSearchParams)
                // The summary is built from the params just copied; when they are default,
                // applyStatus ignores it and hides the status bar.
                applyStatus(searchParams.buildSummary(requireContext()), searchParams.isDefault())
                if (event.isLocalOnly) {
                    // onNewData appends rather than replaces, so the rows must be cleared before
                    // reloading or the old results would stay on top; a non-local event leaves the
                    // list untouched.
                    adapter.clear()
                    paginationHelper?.reload()
                }
            }
            .addTo(disposables)

        // The callback is tied to this fragment's lifecycle. When nothing was consumed, it
        // disables itself before calling the activity's onBackPressed, so the dispatcher does not
        // route the same press back into this callback.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!handleBackPressed()) {
                    isEnabled = false
                    requireActivity().onBackPressed()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.people_search_fragment, container, false)

        val paginated = root.findView<RecyclerPaginatedView>(R.id.recycler)
        paginatedView = paginated
        paginated!!.withLayout(BasePaginatedView.LayoutInflationStrategy.LINEAR).build()
        adapter = UserSearchAdapter(::handleUserProfileClick).also(paginated::setAdapter)
        paginated.getRecyclerView().apply {
            // These 8dp top and bottom paddings match the resting state that applyStatus restores;
            // when the status bar is shown, the bottom grows to 64dp.
            setPadding(0, DimensionUtils.dp(8), 0, DimensionUtils.dp(8))
            clipToPadding = false
            // Starting a drag posts a ResetEvent, which the subscription in setupSearchView turns
            // into hiding the keyboard.
            addOnScrollListener(ScrollIdleListener())
        }

        // The helper is offset-based with 30 items per page, so the second page is requested with
        // from = 30 and the third with from = 60.
        val pagerBuilder = PaginationHelper.createWithOffset(this)
            .setPageSize(30)
            .setReloadOnBindDelay(300)
        paginationHelper = pagerBuilder.attachTo(paginated)

        val searchInput = root.findView<BaseVkSearchView>(R.id.search_view)
        searchView = searchInput
        setupSearchView(searchInput!!)

        // The view found under the filters id opens the filter dialog on click. It starts hidden
        // and is what StateController shows and hides.
        emptyView = root.findViewWithClick(R.id.filters) { openFilters() }
        // Reset posts a local update so the listener in onCreate clears and reloads the list.
        root.findViewWithClick(R.id.reset) {
            searchParams.reset()
            RxBus.instance.accept(VkEventPeopleParamsUpdated(searchParams, true))
            // The status bar is hidden at once; the posted event then reaches the onCreate
            // listener, which clears and reloads the list.
            applyStatus(null, true)
        }
        statusView = root.findView(R.id.status)
        emptyView?.visibility = View.GONE
        stateView = StateController(emptyView)
        KeyboardUtils.hide(activity)
        return root
    }

    override fun onDestroy() {
        // Disposal happens in onDestroy because the onCreate subscription lives as long as the
        // fragment, not its view.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        searchView = null
        super.onDestroyView()
    }

    // ──────────────────── PaginationHelper.PagedDataProvider ────────────────────

    override fun reload(paginationHelper: PaginationHelper, forceReload: Boolean): Observable<PagedResponse<UserShortInfo>> =
        loadPage(0, paginationHelper)

    /**
     * Pages are addressed by item offset: reload always asks for offset 0, whatever forceReload
     * is, and later pages pass the offset the helper supplies together with its page size.
     */
    override fun loadPage(from: Int, paginationHelper: PaginationHelper): Observable<PagedResponse<UserShortInfo>> =
        ServiceLocator.api().users().searchUsers(
            accessToken,
            query,
            searchParams.city,
            searchParams.country,
            0,
            0,
            Gender.from(searchParams.gender),
            searchParams.ageFrom,
            searchParams.ageTo,
            from,
            paginationHelper.pageSize,
            searchParams.relationship
        )

    override fun onNewData(
        request: Observable<PagedResponse<UserShortInfo>>,
        isRefresh: Boolean,
        paginationHelper: PaginationHelper
    ) {
        // Each new request replaces the stored subscription. A refresh scrolls back to the top
        // before appending, and the total count lets the helper know when to stop paging; on error
        // the list is left as it was and the error is logged.
        subscription = request
            .subscribe({ page ->
                if (isRefresh) paginatedView?.getRecyclerView()?.scrollToPosition(0)
                adapter.addAll(page.items)
                paginationHelper.setTotalCount(page.totalCount)
            }, WebLogger::e)
            .addTo(disposables)
    }

    // ──────────────────── Internals ────────────────────

    private fun updateQuery(newQuery: String) {
        // Repeating the same text, for example after debounce, does not trigger a reload.
        if (query == newQuery) return

        query = newQuery

        // Order matters: clear the rows, cancel the pending page so a late result for the old
        // query is not appended, then reload from offset 0.
        adapter.clear()
        subscription?.dispose()
        paginationHelper?.reload()
    }

    private fun applyStatus(status: String?, makeEmpty: Boolean) {
        if (makeEmpty) {
            stateView?.hide(true)
            paginatedView?.getRecyclerView()?.setPadding(0, DimensionUtils.dp(8), 0, DimensionUtils.dp(8))
            return
        }
        statusView?.text = status
        stateView?.show()
        // The larger 64dp bottom padding lets the last rows scroll clear of the status bar that
        // StateController has just shown.
        paginatedView?.getRecyclerView()?.setPadding(0, DimensionUtils.dp(8), 0, DimensionUtils.dp(64))
    }

    private fun setupSearchView(view: BaseVkSearchView) {
        // Text changes are debounced by 200 ms, mapped to plain strings and handled on the main
        // thread.
        view
            .observeQueryChangeEvents(200L)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.text.toString() }
            .subscribe(::updateQuery)
            .addTo(disposables)

        view.setVoiceInputEnabled(true)
        view.setSecondaryActionListener { openFilters() }
        view.setSecondaryAction(
            SearchAction.create(R.drawable.ic_filters, R.string.filters)
        )
        // The second argument highlights the filter action whenever the params differ from their
        // defaults.
        view.updateSecondaryAction(true, !searchParams.isDefault())
        view.refresh()

        view.setOnBackClickListener {
            activity?.onBackPressed()
        }
        RxBus.instance.events
            .filter { it is ResetEvent }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                view.hideKeyboard()
            }
            .addTo(disposables)

        // This is a second subscriber to the same event as the one in onCreate; it only keeps the
        // filter icon in sync.
        RxBus.instance.events
            .filter { it is VkEventPeopleParamsUpdated }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { value ->
                searchParams.copyFrom((value as VkEventPeopleParamsUpdated).peopleSearchParams)
                view.updateSecondaryAction(true, !searchParams.isDefault())
            }
            .addTo(disposables)
    }

    private fun openFilters() {
        searchView?.hideKeyboard()

        val paramsCopy = searchParams.copy()
        val listener = PeopleFilterListener(paramsCopy, this@PeopleSearchFragment)
        SearchViewController(
            requireActivity(),
            listener
        ).show(childFragmentManager)
        filterListener = listener
    }

    /**
     * Returns true when the press was consumed. Clearing goes in this order: filters, then query,
     * then leave. For example, with filters set and a typed query, the first press resets both and
     * the second press finds nothing left to clear and returns false.
     */
    private fun handleBackPressed(): Boolean {
        when {
            !searchParams.isDefault() -> {
                searchParams.reset()
                if (searchView?.getQuery().isNullOrEmpty()) {
                    // The query is already empty, so the event is local and the onCreate listener
                    // clears and reloads the list.
                    RxBus.instance.accept(VkEventPeopleParamsUpdated(searchParams, true))
                } else {
                    searchView?.setQuery("")
                    // The event is non-local, so the onCreate listener updates the status bar
                    // without clearing or reloading the list.
                    RxBus.instance.accept(VkEventPeopleParamsUpdated(searchParams, false))
                }
            }
            !searchView?.getQuery().isNullOrEmpty() -> {
                searchView?.setQuery("")
            }
            else -> {
                return false
            }
        }
        return true
    }

    private fun handleUserProfileClick(user: UserShortInfo) {
        // The chosen user's id is returned under the "user_id" extra.
        requireActivity().setResult(
            Activity.RESULT_OK,
            Intent().putExtra("user_id", user.id)
        )
        requireActivity().finish()
    }
}
