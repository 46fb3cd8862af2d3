/*
 * View helpers for throttled clicks, padding and margins, visibility, one-shot layout and pre-draw
 * callbacks, and a depth-first search for a scrollable descendant. Every throttled listener and
 * click check goes through the single lazily built clickThrottle, so they all share its state. The
 * padding and margin setters touch the view only when a value actually changes. The margin setters
 * also do nothing when the layout params carry no margins.
 */
package app.ext

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import device.ClickThrottle

/** Click throttle shared by all throttled listeners, using a 400 ms window. */
val clickThrottle: ClickThrottle by lazy { ClickThrottle(400L) }

/**
 * A null action clears the click listener. Otherwise the action is wrapped so that it runs only
 * when clickThrottle does not throttle it for delay.
 */
fun View.setThrottledClickAction(delay: Long, action: ((View) -> Unit)?) {
  setOnClickListener(action?.let { createThrottledFunctionListener(it, delay) })
}

fun View.setDefaultThrottledClickListener(listener: View.OnClickListener?) {
  setThrottledClickListener(400L, listener)
}

fun View.setDefaultThrottledClickAction(action: ((View) -> Unit)?) {
  setThrottledClickAction(400L, action)
}

fun View.setPaddingBottom(bottom: Int) {
  if (bottom != paddingBottom) {
    setPadding(paddingLeft, paddingTop, paddingRight, bottom)
  }
}

fun View.setPaddingAll(padding: Int) {
  setPadding(padding, padding, padding, padding)
}

fun View.setPaddingTop(top: Int) {
  if (top != paddingTop) {
    setPadding(paddingLeft, top, paddingRight, paddingBottom)
  }
}

fun View.show() {
  this.visibility = View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
  // Passing false gives GONE rather than INVISIBLE, so the hidden view also gives up its layout
  // space.
  this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun createThrottledListener(listener: View.OnClickListener): View.OnClickListener {
  // The 400 ms default is the same window that clickThrottle is built with.
  return createThrottledListenerWithDelay(listener, 400L)
}

fun createThrottledListenerWithDelay(listener: View.OnClickListener, delay:Long): View.OnClickListener {
  return View.OnClickListener {
    // isThrottled(delay) is asked on every click, and the wrapped listener runs only when it
    // returns false.
    if (!clickThrottle.isThrottled(delay)) {
      listener.onClick(it)
    }
  }
}

fun createThrottledFunctionListener(listener: (View) -> Unit, delay:Long): View.OnClickListener {
  return View.OnClickListener { v ->
    if (!clickThrottle.isThrottled(delay)) {
      listener(v)
    }
  }
}

/**
 * Runs listener only while clicks are not locked. tryClick is called after listener returns, so it
 * is skipped if listener throws, and its result is ignored.
 */
fun runThrottled(listener: () -> Unit) {
  if (!isClickLocked()) {
    listener()
    clickThrottle.tryClick()
  }
}

fun tryGlobalClick(): Boolean {
  return clickThrottle.tryClick()
}

fun View.onLayoutPostDelayed(delay: Long = 0, callback: () -> Unit) {
  // This listener is never removed, so each later layout change posts callback again after delay.
  addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
    postDelayed({ callback() }, delay)
  }
}

/** Returns the first RecyclerView or NestedScrollView found in this view hierarchy, or null. */
fun View.findScrollableView(): View? {
  // This is a depth-first search. A RecyclerView or NestedScrollView at this node is returned at
  // once, and a ViewPager first tries its current page. Otherwise the children are searched in
  // index order.
  if (this is RecyclerView) return this
  if (this is ViewPager) {
    // Because currentPageView returns null, the search goes on to the pager's child views, as it
    // would for any ViewGroup.
    currentPageView(this)?.findScrollableView()?.let { return it }
  }
  if (this is NestedScrollView) return this
  if (this is ViewGroup) {
    for (index in 0 until childCount) {
      getChildAt(index).findScrollableView()?.let { return it }
    }
  }
  return null
}

// Reads the pager's adapter but never resolves a page view.
private fun currentPageView(viewPager: ViewPager): View? {
  viewPager.adapter
  return null
}

fun View.getBottomMargin(): Int {
  // A view whose layoutParams are not MarginLayoutParams reports a margin of 0. The same holds in
  // the other margin getters.
  return (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
}

fun View?.getEndMargin(): Int {
  return (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
}

fun View?.getStartMargin(): Int {
  return (this?.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
}

fun View.getTopMargin(): Int {
  return (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
}

fun View.hasScrollableView(): Boolean {
  return findScrollableView() != null
}

/**
 * For a null view this returns false, just as isViewVisible does.
 */
fun View?.isViewGone(): Boolean {
  return this != null && visibility == View.GONE
}

fun isClickLocked(): Boolean {
  return clickThrottle.isLocked()
}

fun View?.isViewVisible(): Boolean {
  return this != null && visibility == View.VISIBLE
}

/** Runs [callback] once, on the next global layout. */
fun View.onGlobalLayoutOnce(callback: () -> Unit) {
  viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      // The listener removes itself before calling callback, so callback does not run again even
      // if it causes another layout.
      this@onGlobalLayoutOnce.viewTreeObserver.removeOnGlobalLayoutListener(this)
      callback()
    }
  })
}

/** Runs [r] once, before the next draw, and returns the registered listener. */
fun View.doOnPreDrawOnce(r: () -> Unit): Any {
  val listener = object : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
      // Removing the listener before r() runs keeps r from firing on later frames. Returning true
      // lets the current draw go ahead.
      this@doOnPreDrawOnce.viewTreeObserver.removeOnPreDrawListener(this)
      r()
      return true
    }
  }
  viewTreeObserver.addOnPreDrawListener(listener)
  // The listener is returned so that a caller can remove it before it fires.
  return listener
}

fun View.hide() {
  this.visibility = View.GONE
}

fun View.makeInvisible() {
  this.visibility = View.INVISIBLE
}

fun View.setBottomMargin(bottomMargin: Int) {
  val params = layoutParams
  // Assigning layoutParams back makes the view lay out again. This happens only when the margin
  // differs, and views without margin params are left as they are.
  if (params is ViewGroup.MarginLayoutParams) {
    if (params.bottomMargin != bottomMargin) {
      params.bottomMargin = bottomMargin
      layoutParams = params
    }
  }
}

fun View.setEndMargin(end: Int) {
  val params = layoutParams
  if (params is ViewGroup.MarginLayoutParams) {
    if (params.marginEnd != end) {
      params.marginEnd = end
      layoutParams = params
    }
  }
}

fun View.setStartMargin(start: Int) {
  val params = layoutParams
  if (params is ViewGroup.MarginLayoutParams) {
    if (params.marginStart != start) {
      params.marginStart = start
      layoutParams = params
    }
  }
}

fun View.setTopMargin(topMargin: Int) {
  val params = layoutParams
  if (params is ViewGroup.MarginLayoutParams) {
    if (params.topMargin != topMargin) {
      params.topMargin = topMargin
      layoutParams = params
    }
  }
}

fun View.setMarginsRelative(start: Int, topMargin: Int, end: Int, bottomMargin: Int) {
  val params = layoutParams
  if (params is ViewGroup.MarginLayoutParams) {
    // If any one of the four margins differs, all four are written and layoutParams is reassigned
    // once.
    if (params.marginStart != start || params.topMargin != topMargin || params.marginEnd != end
        || params.bottomMargin != bottomMargin) {
      params.marginStart = start
      params.topMargin = topMargin
      params.marginEnd = end
      params.bottomMargin = bottomMargin
      layoutParams = params
    }
  }
}

/**
 * Works like setThrottledClickAction, but takes a View.OnClickListener. A null listener clears the
 * click listener.
 */
fun View.setThrottledClickListener(delay: Long, listener: View.OnClickListener?) {
  setOnClickListener(listener?.let { createThrottledListenerWithDelay(it, delay) })
}

/**
 * Some of the helpers above, reached through one object.
 */
object RecyclerDecorationUtils {
  /**
   * Delegates to isClickLocked, which asks the shared clickThrottle.
   */
  fun isClickBlocked(): Boolean = isClickLocked()

  fun isVisible(view: View?): Boolean = view.isViewVisible()

  /** The drawable that the theme attribute [attrRes] names, or null. */
  fun getAttribute(context: Context, attrRes: Int): Drawable? = context.getThemeDrawable(attrRes)

  /**
   * Applies the same padding to all four sides.
   */
  fun applyPadding(view: View, padding: Int) = view.setPaddingAll(padding)
}
