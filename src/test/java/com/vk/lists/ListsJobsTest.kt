/*
 * Tests the paginated list widgets with a fake data source. NumberPages serves "item n" strings a
 * page at a time and records every offset it is asked for. It can fail its first requests, and on
 * each answered page it fills its adapter and reports the total to the PaginationHelper. pagedList
 * builds a RecyclerPaginatedView in a new activity with pages of 10. settle idles the main looper
 * and lays the list out at 400x2000 several times, so the list sees its end and asks for further
 * pages. The last tests check the footer row of the wrapper adapter, PageCounter's offset
 * bookkeeping and item removal without a list on screen.
 */
package com.vk.lists

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import paging.PageListener

@RunWith(RobolectricTestRunner::class)
class ListsJobsTest {

    /**
     * A bare holder; the tests need only its itemView.
     */
    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private class TextAdapter : AbstractPaginatedAdapter<String, Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))
        override fun onBindViewHolder(holder: Holder, position: Int) {
            (holder.itemView as TextView).text = get(position)
        }
    }

    /** Pages of the numbers 0 until [total]; the first [failures] requests fail. */
    private class NumberPages(private val total: Int, var failures: Int = 0) :
        PaginationHelper.PagedDataProvider<List<String>> {
        val adapter = TextAdapter()
        /**
         * Every requested offset, in order, including those of failed requests.
         */
        val offsets = mutableListOf<Int>()

        override fun loadPage(from: Int, paginationHelper: PaginationHelper): Observable<List<String>> {
            offsets += from
            // Each failing request uses up one failure before it returns an error, and its offset
            // is still recorded above.
            if (failures > 0) {
                failures--
                return Observable.error(RuntimeException("offline"))
            }
            // With total 25 and page size 10, offset 20 gives "item 20" to "item 24"; an offset at
            // or past the total gives an empty list.
            return Observable.just((from until minOf(from + paginationHelper.pageSize, total)).map { "item $it" })
        }

        /**
         * A reload always starts at offset 0, and forceReload is ignored.
         */
        override fun reload(paginationHelper: PaginationHelper, forceReload: Boolean) = loadPage(0, paginationHelper)

        override fun onNewData(request: Observable<List<String>>, isRefresh: Boolean, paginationHelper: PaginationHelper) {
            request.subscribe({ page ->
                if (isRefresh) adapter.clear()
                adapter.addAll(page)
                // Reports the total after each page, so the helper can tell when the last offset
                // is reached.
                paginationHelper.setTotalCount(total)
            }, {})
        }
    }

    private fun listIn(activity: Activity): RecyclerPaginatedView {
        val view = RecyclerPaginatedView(activity)
        // The same 400x2000 size that settle measures with, so the number of visible rows is
        // fixed.
        activity.setContentView(view, ViewGroup.LayoutParams(400, 2000))
        view.withLayout(BasePaginatedView.LayoutInflationStrategy.LINEAR).build()
        return view
    }

    /** A list in a new activity whose pages of 10 come from [pages]; the first page is asked for at once. */
    private fun pagedList(pages: NumberPages): Pair<RecyclerPaginatedView, PaginationHelper> {
        val view = listIn(Robolectric.buildActivity(Activity::class.java).setup().get())
        view.setAdapter(pages.adapter)
        return view to PaginationHelper.createWithOffset(pages).setPageSize(10).attachTo(view)
    }

    private fun settle(view: View) {
        // Six rounds of idle, measure and layout; each round lets a finished page be bound and the
        // list's end be seen, which starts the next request. For example, 25 items need three
        // pages.
        repeat(6) {
            shadowOf(Looper.getMainLooper()).idle()
            view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 400, 2000)
        }
    }

    /** Pages come in as the end of the list shows, by offset, until the total is reached. */
    @Test
    fun loadsPagesByOffsetUntilTheTotal() {
        val pages = NumberPages(total = 25)
        val (view, _) = pagedList(pages)
        settle(view)

        // The third page holds only 5 items and reaches the total of 25, so no page at offset 30
        // is asked for.
        assertEquals(listOf(0, 10, 20), pages.offsets)
        assertEquals(25, pages.adapter.itemCount)
        assertEquals("item 24", pages.adapter.get(24))
        val wrapper = view.recyclerView.adapter as PaginatedRecycleAdapter<*>
        // There is no footer once the total is reached.
        assertFalse(wrapper.hasFooter())
    }

    /** A failed page shows the retry footer; "retry" asks for the same offset again and the footer goes. */
    @Test
    fun failedPageShowsRetryFooterAndRetryLoadsIt() {
        // failures = 1 makes the first request, at offset 0, fail.
        val pages = NumberPages(total = 5, failures = 1)
        val (view, _) = pagedList(pages)
        settle(view)

        val wrapper = view.recyclerView.adapter as PaginatedRecycleAdapter<*>
        assertTrue(wrapper.hasFooter())
        // The only row is the footer; no data has loaded.
        assertEquals(1, wrapper.itemCount)
        assertEquals(RetryViewCreator.defaultCreator.viewType, wrapper.getItemViewType(0))

        val footer = view.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup
        // The retry button is child 1 of the footer's first child in the default retry layout.
        val retryButton = (footer.getChildAt(0) as ViewGroup).getChildAt(1)
        retryButton.performClick()
        settle(view)

        // The retry asks for offset 0 again, which now succeeds and loads all 5 items.
        assertEquals(listOf(0, 0), pages.offsets)
        assertFalse(wrapper.hasFooter())
        assertEquals(5, wrapper.itemCount)
    }

    /** After a failed next page, a reload from the start loads the list again and scrolling asks for further pages. */
    @Test
    fun reloadAfterAFailedPageLoadsFurtherPages() {
        val pages = NumberPages(total = 25)
        val (view, helper) = pagedList(pages)
        // Set after attachTo: offset 0 was already requested in pagedList, so the failure falls on
        // the next request, at offset 10.
        pages.failures = 1
        settle(view)

        helper.reload()
        settle(view)

        // Trace: 0 succeeds, 10 fails, the reload asks for 0 again, and scrolling then asks for 10
        // and 20.
        assertEquals(listOf(0, 10, 0, 10, 20), pages.offsets)
        assertEquals(25, pages.adapter.itemCount)
    }

    /** An empty list shows the empty placeholder in its one row. */
    @Test
    fun emptyListShowsThePlaceholder() {
        val view = listIn(Robolectric.buildActivity(Activity::class.java).setup().get())
        val pages = NumberPages(total = 0)
        view.setAdapter(pages.adapter)
        // Built like pagedList, but the source has a total of 0.
        PaginationHelper.createWithOffset(pages).setPageSize(10).attachTo(view)
        settle(view)

        val wrapper = view.recyclerView.adapter as PaginatedRecycleAdapter<*>
        // With no data, the list's only row is the placeholder.
        assertEquals(1, wrapper.itemCount)
        assertEquals(PlaceholderViewCreator.defaultCreator.viewType, wrapper.getItemViewType(0))
    }

    /** Footers replace each other in the one row after the data; hiding removes the row. */
    @Test
    fun footerKindsShareOneRow() {
        val adapter = TextAdapter().apply { addAll(listOf("a", "b")) }
        // The wrapper uses the default retry, placeholder and title creators, and the last
        // argument is null.
        val wrapper = PaginatedRecycleAdapter(adapter, RetryViewCreator.defaultCreator,
            PlaceholderViewCreator.defaultCreator, TitledViewCreator.defaultCreator, null)

        wrapper.showEmptyFooter()
        // The title footer replaces the empty footer in the same row instead of adding a second
        // one.
        wrapper.showTitleFooter()
        // 2 data rows plus 1 footer row.
        assertEquals(3, wrapper.itemCount)
        assertTrue(wrapper.isFooterPosition(2))
        // The footer row reports the title creator's view type and an item id of -1.
        assertEquals(2147483595, wrapper.getItemViewType(2))
        assertEquals(-1L, wrapper.getItemId(2))

        wrapper.hideFooter()
        assertEquals(2, wrapper.itemCount)
        // After hideFooter, position 1 is the last data row again.
        assertFalse(wrapper.isFooterPosition(1))
    }

    /** The offset moves a page at a time; reaching the count ends paging, and commit goes back to the saved offset. */
    @Test
    fun pageCounterStopsAtTheCountAndCommitRestores() {
        val counter = PageCounter()
        counter.setListener(object : PageListener {
            // The listener sets the step to 20.
            override fun getPageSize() = 20
            override fun onChanged() {}
            override fun onCommitted() {}
        })

        // With a count of 60, the offset goes 0 to 20, then 20 to 40.
        counter.requestNext(60)
        assertEquals(20, counter.value)
        counter.requestNext(60)
        assertEquals(40, counter.value)
        counter.requestNext(60)
        // The third request would reach 60, the count, so paging ends: rawValue becomes null and
        // value reads 0.
        assertNull(counter.rawValue)
        assertEquals(0, counter.value)

        counter.commit()
        // commit goes back to the saved offset of 40, kept as the string "40".
        assertEquals("40", counter.rawValue)
    }

    /** Removing takes out only the first equal item and tells the adapter where. */
    @Test
    fun removeTakesTheFirstEqualItem() {
        val source = ArrayDataSource<String>()
        val adapter = object : AbstractPaginatedAdapter<String, Holder>(source) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(View(parent.context))
            override fun onBindViewHolder(holder: Holder, position: Int) {}
        }
        val removed = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                removed += positionStart
            }
        })
        // "x" appears twice, at indexes 0 and 2.
        adapter.setItems(listOf("x", "y", "x"))

        // Only index 0 is removed, and "z" is not in the list, so its remove changes nothing and
        // sends no notice.
        adapter.remove("x")
        adapter.remove("z")

        assertEquals(listOf("y", "x"), adapter.items)
        // Exactly one removal notice, at position 0.
        assertEquals(listOf(0), removed)
    }
}
