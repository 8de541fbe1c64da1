/*
 * Lets question cards in a RecyclerView be swiped left or right through ItemTouchHelper, and
 * paints a coloured strip with a label in the space the card uncovers. getMovementFlags decides
 * for each row whether it may swipe and in which direction, based on whether the card is collapsed
 * and on its current answer. onChildDraw runs on every frame of the swipe: it paints the strip,
 * then hands off to the default drawing. swipeLeftBackgroundColor is rewritten while drawing, so
 * it holds whatever the last left swipe set. onSwiped and onMove do nothing here.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.ObservationController
import com.elrilix.whitelabel.controller.observation.QuestionCardView
import com.elrilix.whitelabel.model.AnswerValue

open class QuestionSwipeGestureCallback(private val context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT.or(ItemTouchHelper.RIGHT)) {

    private val background = ColorDrawable()
    var swipeLeftBackgroundColor: Int = ContextCompat.getColor(context, R.color.severityHigh)
    var swipeRightBackgroundColor: Int = ContextCompat.getColor(context, R.color.severityLow)
    var icon: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_question_check)
    /**
     * Both sizes are read once at construction, so icon must not be null at that point or
     * construction throws; setting icon later does not change them.
     */
    private val intrinsicWidth: Int = icon!!.intrinsicWidth
    private val intrinsicHeight: Int = icon!!.intrinsicHeight
    private val textPaint:TextPaint = TextPaint()
    /**
     * CLEAR mode makes anything drawn with this paint erase pixels to transparent. Its colour is
     * also borrowed as the left background when no answer label applies.
     */
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

    init {
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textSize = 40f
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // The first row can't be swiped unless it holds a question card.
        if (viewHolder.adapterPosition == 0 && viewHolder !is ObservationController.ViewHolder) {
            return 0
        }

        var swipe = 0

        // Only collapsed question cards can be swiped; the current answer limits the direction
        if (viewHolder is ObservationController.ViewHolder) {
            if (viewHolder.cardView.expandedState == QuestionCardView.ExpandedState.COLLAPSED) {
                when {
                    // A card already answered yes can only go left, and a follow-up card only
                    // right; for yes this returns makeMovementFlags(0, LEFT).
                    viewHolder.cardView.isCurrentAnswerYes() -> swipe = ItemTouchHelper.LEFT
                    viewHolder.cardView.isCurrentAnswerFollowUp() -> swipe = ItemTouchHelper.RIGHT
                    else -> swipe = ItemTouchHelper.RIGHT.or(ItemTouchHelper.LEFT)
                }
            }
        }

        return ItemTouchHelper.SimpleCallback.makeMovementFlags(0, swipe)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top

        // While the card rests with no finger on it, no strip is painted and only the default
        // drawing runs.
        if (dX == 0F && !isCurrentlyActive) {
            clearCanvas(c, itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            return
        }

        var text = ""

        when {
            dX > 0 -> {
                /* Set your color for positive displacement */
                background.color = swipeRightBackgroundColor
                text = context.getString(R.string.swipe_gesture_yes)

                // Draw Rect with varying right side, equal to displacement dX
                background.setBounds(itemView.left, itemView.top, itemView.left + dX.toInt(), itemView.bottom)

                background.draw(c)

                // The label ends where the strip ends. For example, with dX 300 and a label 120
                // wide it starts at x 180, with its baseline at the card's vertical middle.
                c.drawText(text, dX - textPaint.measureText(text), itemView.top + itemHeight / 2f, textPaint)
            }
            else -> {


                val answer = if (viewHolder is ObservationController.ViewHolder) {
                    // Asks the card which answer a left swipe would set, passing the adapter
                    // position less one; rows that don't hold a question card get no answer.
                    viewHolder.cardView.getSwipeLeftNextAnswer(viewHolder.adapterPosition - 1)
                } else {
                    null
                }

                /* Set your color for negative displacement */
                if (answer != null) {
                    // Only follow-up and pending-review get a colour and a label; any other
                    // answer, or none, leaves the label empty and uses clearPaint's colour.
                    when (answer) {
                        AnswerValue.FOLLOW_UP_REQUIRED -> {
                            swipeLeftBackgroundColor = ContextCompat.getColor(viewHolder.itemView.context, R.color.answer_follow_up_required)
                            text = context.getString(R.string.swipe_gesture_follow_up_required)
                        }
                        AnswerValue.PENDING_REVIEW ->  {
                            swipeLeftBackgroundColor = ContextCompat.getColor(viewHolder.itemView.context, R.color.answer_pending_review)
                            text = context.getString(R.string.swipe_gesture_pending_review)
                        }
                        else -> {
                            swipeLeftBackgroundColor = clearPaint.color
                        }
                    }
                } else {
                    swipeLeftBackgroundColor = clearPaint.color
                }

                background.color = swipeLeftBackgroundColor

                // Draw Rect with varying left side, equal to the item's right side plus negative displacement dX
                background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)

                background.draw(c)

                val textWidth = textPaint.measureText(text)

                // The label starts at the strip's left edge. For example, a card 1080 wide with dX
                // -300 puts it at x 780.
                c.drawText(text, (itemView.width + dX), itemView.top + itemHeight / 2f, textPaint)
            }
        }

        // The default drawing moves the card by dX; the strip is painted first, on the same
        // canvas.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Does nothing when the canvas is null.
     */
    private fun clearCanvas(c :Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
        c?.drawRect(left, top, right, bottom, clearPaint)
    }
}
