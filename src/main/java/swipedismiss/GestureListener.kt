/*
 * Receives a view's touch down, move and up events for gesture handling.
 */
package swipedismiss

import android.view.MotionEvent
import android.view.View

interface GestureListener {

    fun onTouchMove(view: View, event: MotionEvent)
    fun onTouchDown(view: View, event: MotionEvent)
    fun onTouchUp(view: View, event: MotionEvent)
}
