/*
 * A WebView that acts as a nested-scrolling child, so an enclosing nested-scrolling parent can
 * take part in each vertical drag. onTouchEvent starts a nested scroll on down, offers each move
 * to the parent before the WebView scrolls and may offer the leftover afterwards, and stops on up
 * or cancel. Every NestedScrollingChild call is forwarded to one NestedScrollingChildHelper.
 * onScrollChanged keeps scrollPosition as top, middle or bottom, and onAttachedToWindow records
 * whether the parent wraps its height; together these decide whether leftover scroll goes back to
 * the parent. nestedYOffset holds how far the view has moved in the window during the gesture, so
 * the WebView sees events in a steady frame.
 */
package com.ixletix.online.campus.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

class NestedWebView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : WebView(context, attrs, defStyleAttr), NestedScrollingChild {
    /**
     * Y of the previous move, taken from the event before any offset and corrected by how far this
     * view moved in the window; deltaY is measured from it.
     */
    private var lastMotionY: Int = 0
    /**
     * The helper writes the [x, y] distance this view moved in the window during a dispatch; only
     * index 1 is read.
     */
    private val scrollOffset = IntArray(2)
    /**
     * The parent writes how much of the offered dy it took during pre-scroll.
     */
    private val scrollConsumed = IntArray(2)
    /**
     * Running total of window movement since the last ACTION_DOWN, added to every event so the
     * WebView does not see the view's own movement as finger motion.
     */
    private var nestedYOffset: Int = 0
    private val childHelper: NestedScrollingChildHelper = NestedScrollingChildHelper(this)

    private var wrapContentHeight = false
    private var scrollPosition = SCROLL_POSITION_MIDDLE

    /**
     * Enabled at construction so startNestedScroll on ACTION_DOWN can find a cooperating parent.
     */
    init {
        isNestedScrollingEnabled = true
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper.isNestedScrollingEnabled
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper.stopNestedScroll()
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper.hasNestedScrollingParent()
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requires the direct parent to be a ViewGroup, and reads the parent's layout height, not
        // this view's.
        val parent = this.parent as ViewGroup
        wrapContentHeight = parent.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The copy is offset below, so the caller's event is left unchanged.
        val ev = MotionEvent.obtain(event)
        // Read without masking, so pointer down and up events for extra fingers fall to the else
        // branch.
        val action = event.action
        // Taken before any offset is applied, so y is the raw touch position in view coordinates.
        val y = ev.y.toInt()
        var scrolled = 0
        var result = false

        // A new gesture starts from no accumulated window movement.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0
        }

        ev.offsetLocation(0f, nestedYOffset.toFloat())

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                result = super.onTouchEvent(ev)
                lastMotionY = y
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up. For example, lastMotionY 500 and y 480 give
                // deltaY 20.
                var deltaY = lastMotionY - y

                // The parent gets first claim. If it takes 12 of 20 and moves this view up 12,
                // deltaY becomes 8 and scrollOffset[1] is -12.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1]
                    scrolled += scrollOffset[1]

                    nestedYOffset += scrollOffset[1]
                    // Shifts the event to cancel the view's own movement, so the WebView scrolls
                    // only by the part the parent did not take.
                    ev.offsetLocation(0f, -scrollOffset[1].toFloat())
                }

                result = super.onTouchEvent(ev)

                // Leftover scroll is offered to the parent only at the top or bottom edge, or when
                // the parent wraps content; in the middle the WebView keeps it all.
                if (scrollPosition != SCROLL_POSITION_MIDDLE || wrapContentHeight) {
                    if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                        scrolled += scrollOffset[1]

                        ev.offsetLocation(0f, scrollOffset[1].toFloat())

                        nestedYOffset += scrollOffset[1]
                        lastMotionY -= scrollOffset[1]
                    }
                }

                // The next delta is measured from this position. For example, y 480 with scrolled
                // -12 gives lastMotionY 492.
                lastMotionY = y - scrolled
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                result = super.onTouchEvent(ev)
                // The nested scroll ends only after the WebView has handled the up or cancel
                // event.
                stopNestedScroll()
            }
            else -> {
                result = super.onTouchEvent(ev)
            }
        }

        return result
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        // Bottom is tested first, so content that does not scroll (range equal to extent) reports
        // bottom at scrollY 0. With range 2000 and extent 800, bottom is scrollY 1200.
        scrollPosition = when (scrollY) {
            computeVerticalScrollRange() - computeVerticalScrollExtent() -> SCROLL_POSITION_BOTTOM
            0 -> SCROLL_POSITION_TOP
            else -> SCROLL_POSITION_MIDDLE
        }
    }

    companion object {
        private val SCROLL_POSITION_TOP = 0
        private val SCROLL_POSITION_MIDDLE = 1
        private val SCROLL_POSITION_BOTTOM = 2
    }
}
