/*
 * A horizontal row that animates between a collapsed look and an expanded look each time expanded
 * is assigned. Each assignment builds two animator sets. The first moves the side margins,
 * background colour and text colour between the two ExpandCollapseState values. The second fades
 * btnCreate and btnEdit and toggles their visibility. Assigning the current value again runs the
 * same animators with zero durations and delays, so the view snaps straight to that state.
 */
package com.elrilix.whitelabel.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.getColor
import kotlin.properties.Delegates

class ExpandableProjectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    internal val textView: TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.textView)
    internal val btnCreate: Button by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.btnCreate)
    internal val btnEdit: Button by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.btnEdit)

    /**
     * Collapsed look: 80dp side margins, so at density 2 each side is 160px.
     */
    internal val collapseState: ExpandCollapseState by lazy {
        val margins = (80 * resources.displayMetrics.density).toInt()
        val color = getColor(R.color.projectItemCollapsedBackground)
        val textColor = getColor(R.color.projectItemCollapsedText)
        ExpandCollapseState(margins, color, textColor)
    }

    /**
     * Expanded look: 16dp margins (32px at density 2), accent background and white text.
     */
    internal val expandedState: ExpandCollapseState by lazy {
        val margins = (16 * resources.displayMetrics.density).toInt()
        val color = getColor(R.color.colorAccent)
        ExpandCollapseState(margins, color, Color.WHITE)
    }

    var expanded: Boolean by Delegates.observable(false, { _, old, new ->
        val expand = new
        val collapse = !new
        val sameState = old == new
        // On expand, size and colour run from 0 to 300ms and the buttons fade in from 280 to
        // 380ms. On collapse, the buttons fade out from 0 to 100ms while size and colour run from
        // 60 to 360ms.
        val duration = if (sameState) 0L else 300L
        val startDelay = if (sameState || expand) 0L else 60L
        val fadeDuration = if (sameState) 0L else 100L
        val fadeStartDelay = if (sameState || collapse) 0L else 280L
        val start = if (expand) collapseState else expandedState
        val end = if (expand) expandedState else collapseState

        // Writes the same value to both side margins on each frame. The cast requires the parent
        // to supply MarginLayoutParams, and reassigning layoutParams makes the new margins take
        // effect.
        val sizeAnimator = ValueAnimator.ofInt(start.margins, end.margins).apply {
            addUpdateListener {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = it.animatedValue as Int
                params.rightMargin = params.leftMargin
                this@ExpandableProjectView.layoutParams = params
            }
        }

        val colorAnimator = ValueAnimator.ofInt(start.color, end.color).apply {
            // ArgbEvaluator blends each colour channel separately. Without it, ofInt would
            // interpolate the packed colour integers and pass through unrelated colours.
            setEvaluator(ArgbEvaluator())
            addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        }

        val textColorAnimator = ValueAnimator.ofInt(start.textColor, end.textColor).apply {
            setEvaluator(ArgbEvaluator())
            addUpdateListener { textView.setTextColor(it.animatedValue as Int) }
        }

        val sizeAndBackgroundAnimator = AnimatorSet().apply {
            this.duration = duration
            this.startDelay = startDelay
            playTogether(sizeAnimator, colorAnimator, textColorAnimator)
            start()
        }

        // Both buttons fade to the same target alpha: 1 on expand and 0 on collapse.
        val showButtons = ObjectAnimator.ofFloat(btnCreate, View.ALPHA, if (expand) 1f else 0f)
        val hideButtons = ObjectAnimator.ofFloat(btnEdit, View.ALPHA, if (expand) 1f else 0f)

        AnimatorSet().apply {
            this.duration = fadeDuration
            this.startDelay = fadeStartDelay
            playTogether(showButtons, hideButtons)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    if (expand) {
                        // The buttons become visible through a post delayed by the set's start
                        // delay, counted from the start callback.
                        postDelayed({
                            btnCreate.visibility = View.VISIBLE
                            btnEdit.visibility = View.VISIBLE
                        }, this@apply.startDelay)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The buttons are removed from layout only after their fade ends, so they stay
                    // in place while fading out.
                    if (collapse) {
                        btnCreate.visibility = View.GONE
                        btnEdit.visibility = View.GONE
                    }
                }
            })
            start()
        }
    })

    init {
        orientation = HORIZONTAL
    }

    data class ExpandCollapseState(val margins: Int, val color: Int, val textColor: Int)
}
