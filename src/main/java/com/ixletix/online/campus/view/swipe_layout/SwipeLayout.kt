/*
 * A row container that slides its main view (child 1) to the left over a secondary view (child 0)
 * pinned at the right edge, using a ViewDragHelper. Touch events go to the helper unless
 * isLockDrag is set. The callback keeps the main view between closed (paddingLeft) and open
 * (paddingLeft minus the secondary view's width), and on release settles it through open or close.
 * Each state change reaches the listener, and onLayout reads the state so that a relayout keeps an
 * open row open.
 */
package com.ixletix.online.campus.view.swipe_layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import kotlin.math.abs

/**
 * A row whose main view (the second child) is dragged to the left to show the views behind it
 * (the first child, at the right edge).
 */
class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    /** Told about every change of the drag state. */
    fun interface DragStateChangeListener {
        fun onDragStateChanged(state: Int)
    }

    /** No dragging while true. */
    var isLockDrag = false

    /** How many layout passes have run; the first ones place the views. */
    var layoutCount = 0
        private set

    /** Set to cancel a drag left over from an earlier binding of the row. */
    var aborted = false

    private var state = STATE_CLOSE
    private var listener: DragStateChangeListener? = null
    private val mainView: View? get() = if (childCount > 1) getChildAt(1) else null
    private val secondaryView: View? get() = if (childCount > 0) getChildAt(0) else null
    /**
     * The drag distance equals the secondary view's width, or 0 while there is none, which pins
     * the main view in place.
     */
    private val openOffset: Int get() = secondaryView?.width ?: 0

    private val dragCallback = object : ViewDragHelper.Callback() {
        // Whichever child is touched, the main view is captured directly and false is returned, so
        // a drag that starts on the secondary view still moves the main view.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            aborted = false
            if (isLockDrag) return false
            helper.captureChildView(mainView ?: return false, pointerId)
            return false
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            left.coerceIn(paddingLeft - openOffset, paddingLeft)

        override fun getViewHorizontalDragRange(child: View): Int = openOffset

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // A fling faster than 300 px/s decides by its direction, leftward meaning open.
            // Otherwise the row opens past the halfway point: width 200 and left -120 give 120 >
            // 100, so it opens.
            val shouldOpen = if (abs(xvel) > 300) xvel < 0 else (paddingLeft - releasedChild.left) > openOffset / 2
            if (shouldOpen) open(true) else close(true)
        }

        override fun onViewDragStateChanged(dragState: Int) {
            val newState = when (dragState) {
                ViewDragHelper.STATE_DRAGGING -> STATE_DRAGGING
                // Only a main view resting exactly at paddingLeft counts as closed; any other
                // resting place counts as open.
                ViewDragHelper.STATE_IDLE -> if ((mainView?.left ?: paddingLeft) == paddingLeft) STATE_CLOSE else STATE_OPEN
                else -> state
            }
            if (newState != state) setState(newState)
        }
    }

    val helper: ViewDragHelper = ViewDragHelper.create(this, 1f, dragCallback)

    fun setDragStateChangeListener(listener: DragStateChangeListener?) {
        this.listener = listener
    }

    /** Shows the views behind, sliding when [animation]. */
    fun open(animation: Boolean) {
        val main = mainView ?: return
        val left = paddingLeft - openOffset
        if (animation) {
            setState(STATE_OPENING)
            // The slide only starts here; computeScroll keeps it moving frame by frame until the
            // helper settles.
            helper.smoothSlideViewTo(main, left, main.top)
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            // Any running slide is stopped first, so it cannot move the view back after the jump.
            helper.abort()
            main.offsetLeftAndRight(left - main.left)
            setState(STATE_OPEN)
        }
    }

    /** Covers the views behind again, sliding when [animation]. */
    fun close(animation: Boolean) {
        val main = mainView ?: return
        if (animation) {
            setState(STATE_CLOSING)
            helper.smoothSlideViewTo(main, paddingLeft, main.top)
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            helper.abort()
            main.offsetLeftAndRight(paddingLeft - main.left)
            setState(STATE_CLOSE)
        }
    }

    /**
     * The listener is called on every call, so open and close may report the same state twice.
     */
    private fun setState(newState: Int) {
        state = newState
        listener?.onDragStateChanged(newState)
    }

    override fun computeScroll() {
        if (helper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isLockDrag) return false
        helper.processTouchEvent(ev)
        // The gesture is taken from the children only once the helper is actually dragging, so
        // taps still reach them.
        return helper.viewDragState == ViewDragHelper.STATE_DRAGGING
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isLockDrag) return super.onTouchEvent(event)
        helper.processTouchEvent(event)
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        val main = mainView
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec)
            height = main.measuredHeight
        }
        val secondary = secondaryView
        if (secondary != null) {
            // The secondary view gets the main view's measured height exactly, so both layers line
            // up.
            measureChild(secondary, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            if (main == null) height = secondary.measuredHeight
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        aborted = false
        val width = r - l
        secondaryView?.let {
            it.layout(width - paddingRight - it.measuredWidth, paddingTop, width - paddingRight, paddingTop + it.measuredHeight)
        }
        mainView?.let {
            // Only the open and opening states keep the main view shifted left; every other state,
            // dragging included, places it at paddingLeft.
            val left = if (state == STATE_OPEN || state == STATE_OPENING) paddingLeft - openOffset else paddingLeft
            it.layout(left, paddingTop, left + it.measuredWidth, paddingTop + it.measuredHeight)
        }
        layoutCount++
    }

    companion object {
        const val STATE_CLOSE = 0
        const val STATE_CLOSING = 1
        const val STATE_OPEN = 2
        const val STATE_OPENING = 3
        const val STATE_DRAGGING = 4
    }
}
