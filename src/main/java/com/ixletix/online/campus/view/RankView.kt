/*
 * Shows a title over an IndicatorSeekBar for choosing a numeric rank and reports changes to an
 * optional listener. The active color comes from the selected school's brand color and falls back
 * to the accent color; the inactive color is the divider color. setupSeekBar sets the title, range
 * and start value, and rank reads the current progress back as an Int.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.getsmarter.onlinecampus.R
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import app.analytics.SchoolRepository
import kotlinx.android.synthetic.main.view_rank.view.*

class RankView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr) {

    // Changes made before a listener is set are not reported.
    private var onRankChangedListener: OnRankChangedListener? = null

    private var activeColor = Color.WHITE
    private var inactiveColor = Color.WHITE

    init {
        inflate(context, R.layout.view_rank, this)

        // Replaces the id from the layout with one derived from this seek bar instance.
        seekBar.id = seekBar.hashCode()
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Fires on every seek step and on touch start, but not on stop, so a listener can
                // get the same rank several times.
                onRankChangedListener?.onRankChanged(this@RankView, rank)
                seekBar?.x(activeColor)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {
                onRankChangedListener?.onRankChanged(this@RankView, rank)
                seekBar.x(activeColor)
            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

            }
        })

        val selectedSchool = SchoolRepository.getSelectedSchool()
        selectedSchool?.brandColor?.let {
            // The brand color string must be in a form Color.parseColor accepts, or it throws.
            activeColor = Color.parseColor(it)
        }

        // White cannot be told apart from the default, so a white brand color is replaced by the
        // accent color too.
        if (activeColor == Color.WHITE) {
            activeColor = ContextCompat.getColor(context, R.color.colorAccent)
        }

        inactiveColor = ContextCompat.getColor(context, R.color.dividerColor)
    }

    fun setupSeekBar(title: String, min: Float, max: Float, rank: Float) {
        with(titleTextView) {
            // Only these two entities are decoded, and in this order "&amp;nbsp;" becomes
            // "&nbsp;", not a space.
            text = title.replace("&nbsp;", " ").replace("&amp;", "&")
        }

        with(seekBar) {
            this.min = min
            this.max = max
            setProgress(rank)
            // One tick per whole number. For example, min 1 and max 5 give 5 ticks; fractional
            // bounds are truncated first.
            setTickCount(max.toInt() - min.toInt() + 1)
            // A rank of -1 marks no answer yet and gets the inactive color.
            x(if (rank == -1f) inactiveColor else activeColor)
        }
    }

    val rank: Int
        get() = seekBar.progress

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Forwarded so the seek bar stops taking input when the view is disabled.
        seekBar.setEnabled(enabled)
    }

    fun setOnRankChangedListener(l: OnRankChangedListener) {
        onRankChangedListener = l
    }

    interface OnRankChangedListener {
        fun onRankChanged(rankView: RankView, rank: Int)
    }

}
