/*
 * A WebView that shares vertical drags with a nested-scrolling parent. onTouchEvent tracks the
 * last point and ignores moves inside a small slop. It hands horizontal drags, and drags on an
 * already scrolled page, straight to WebView. Other moves are first offered to the parent through
 * dispatchNestedPreScroll; the distance the parent takes shifts later events through nestedOffset,
 * and any remainder scrolls the page. nestedOffset, scrollConsumed and the drag flags carry state
 * across the moves of one gesture and are reset on down, cancel or up. The NestedScrollingChild
 * methods forward to NestedScrollingChildHelper.
 */
package bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import kotlin.math.abs

/**
 * Distance in pixels a move must exceed from initialY before dragging starts, and the smallest
 * upward dy that starts a nested scroll.
 */
private const val TOUCH_SLOP = 2

class NestedScrollWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr), NestedScrollingChild {

    // --- Nested scrolling ---
    private val helper: NestedScrollingChildHelper = NestedScrollingChildHelper(this)
    /**
     * Filled during each dispatch with how far this view moved in its window.
     */
    private val offsetInWindow = IntArray(2)
    /**
     * Filled by dispatchNestedPreScroll with the parent's share of dx and dy.
     */
    private val consumedScroll = IntArray(2)
    /**
     * Total shift applied to the current gesture's events because of the parent's movement; zero
     * means the page is scrolling by itself.
     */
    private var nestedOffset = 0

    // --- Touch state ---
    private var lastX = 0
    private var lastY = 0
    private var initialY = 0
    private var isDragging = false
    private var hasScrolled = false
    /**
     * Set on down, so startNestedScroll is tried only on the gesture's first move past the slop.
     */
    private var nestedScrollPending = false
    /**
     * Once this is set, the rest of the gesture goes to WebView unchanged.
     */
    private var passThrough = false

    // --- Scroll propagation ---
    private var scrollConsumed = false

    init {
        isNestedScrollingEnabled = true
        // Turns off the WebView's own overscroll effect.
        overScrollMode = OVER_SCROLL_NEVER
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        // Reaching a scroll edge starts a vertical nested scroll with the parent.
        startNestedScroll(SCROLL_AXIS_VERTICAL)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        val x = event.x.toInt()
        val y = event.y.toInt()
        // Both deltas are previous position minus current position, so dy is positive when the
        // finger moves up: lastY 500 and y 480 give dy 20.
        val dx = lastX - x
        var dy = lastY - y
        lastX = x
        lastY = y

        var result = false

        if (action == ACTION_DOWN) {
            nestedOffset = 0
            initialY = y
            passThrough = false
            hasScrolled = false
            nestedScrollPending = true
        }

        if (passThrough) {
            return super.onTouchEvent(event)
        }

        if (action == ACTION_MOVE) {
            // Moves within TOUCH_SLOP of initialY are consumed with no effect; after that,
            // isDragging stays true until up or cancel.
            if (!isDragging && abs(initialY - y) < TOUCH_SLOP) return true
            isDragging = true
            // A page that is already scrolled down scrolls itself as long as the parent has not
            // moved.
            if (scrollY > 0 && nestedOffset == 0) {
                return super.onTouchEvent(event)
            }
        }

        // Applies the parent-caused shift gathered so far in this gesture before the event is used
        // below.
        event.offsetLocation(0F, nestedOffset.toFloat())

        when (action) {
            ACTION_MOVE -> {
                // The first move decides the direction; a mostly horizontal move turns on
                // passThrough for the rest of the gesture.
                if (abs(dx) > abs(dy) && !hasScrolled) {
                    hasScrolled = true
                    passThrough = true
                    return super.onTouchEvent(event)
                }
                hasScrolled = true

                if (dy > TOUCH_SLOP && nestedScrollPending) {
                    startNestedScroll(SCROLL_AXIS_VERTICAL)
                }
                nestedScrollPending = false

                // When the parent takes part of the move, only the remainder stays in dy, and
                // lastY is moved by this view's shift so the next delta is not counted twice.
                if (dispatchNestedPreScroll(dx, dy, consumedScroll, offsetInWindow)) {
                    dy -= consumedScroll[1]
                    lastY = y - offsetInWindow[1]
                    event.offsetLocation(0F, -offsetInWindow[1].toFloat())
                    nestedOffset += offsetInWindow[1]
                    result = true
                    scrollConsumed = true
                } else {
                    // With no parent offset the page scrolls normally; a nonzero offset keeps the
                    // event from the page while the parent is displaced.
                    if (nestedOffset == 0) {
                        // On the first move after the parent stops consuming, the event is moved
                        // by one pixel and passed to WebView.
                        if (scrollConsumed) {
                            // Reset state and continue scrolling the WebView content.
                            scrollConsumed = false
                            lastY = y
                            nestedOffset = 0
                            event.setLocation(x.toFloat() + 1, y.toFloat() + 1)
                            return super.onTouchEvent(event)
                        }
                        result = super.onTouchEvent(event)
                    } else {
                        result = true
                        scrollConsumed = true
                    }
                }

                // Offers the leftover dy to the parent, and adds any resulting movement of this
                // view to nestedOffset.
                if (dispatchNestedScroll(0, offsetInWindow[1], 0, dy, offsetInWindow)) {
                    event.offsetLocation(0F, offsetInWindow[1].toFloat())
                    nestedOffset += offsetInWindow[1]
                    lastY -= offsetInWindow[1]
                }
            }

            ACTION_DOWN -> {
                result = super.onTouchEvent(event)
            }

            ACTION_CANCEL -> {
                // Cancel ends the nested scroll and resets the drag without passing the event to
                // WebView.
                isDragging = false
                nestedOffset = 0
                stopNestedScroll()
                result = true
            }

            ACTION_UP -> {
                stopNestedScroll()
                isDragging = false
                // If the parent moved during the gesture, the up event is kept from WebView and
                // only the offset is reset.
                result = nestedOffset == 0
                if (!result) {
                    nestedOffset = 0
                } else {
                    result = super.onTouchEvent(event)
                }
            }
        }

        return result
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        helper.setNestedScrollingEnabled(enabled)
    }

    override fun isNestedScrollingEnabled(): Boolean = helper.isNestedScrollingEnabled()

    override fun startNestedScroll(axes: Int): Boolean {
        return helper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        helper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean = helper.hasNestedScrollingParent()

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return helper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return helper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return helper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return helper.dispatchNestedPreFling(velocityX, velocityY)
    }
}
