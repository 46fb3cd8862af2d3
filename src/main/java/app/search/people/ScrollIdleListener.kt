package app.search.people

import androidx.recyclerview.widget.RecyclerView
import rxbus.RxBus
import search.ResetEvent

/**
 * Posts a [ResetEvent] on the [RxBus] once the user starts dragging the list.
 */
class ScrollIdleListener : RecyclerView.OnScrollListener() {

    /**
     * State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so fling settling and idle states post
     * nothing.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // 1: the list started being dragged
        if (newState == 1) {
            RxBus.instance.accept(ResetEvent())
        }
    }
}
