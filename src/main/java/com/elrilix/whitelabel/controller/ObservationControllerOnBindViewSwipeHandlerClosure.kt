/*
 * Handles swipes on observation question cards. A right swipe runs the card's yes action. A left
 * swipe runs its follow-up action, but when the question's current answer is pending approval it
 * first asks for confirmation in a dialog. The adapter is refreshed after every swipe so the
 * swiped row is redrawn.
 */
package com.elrilix.whitelabel.controller

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.showDialog
import com.elrilix.whitelabel.model.AnswerValue
import com.elrilix.whitelabel.util.QuestionSwipeGestureCallback

class ObservationControllerOnBindViewSwipeHandlerClosure(private val controller: ObservationController, private val view: View, context: Context): QuestionSwipeGestureCallback(context) {
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Subtracts one to turn the adapter row into the view model's question index, so the first
        // adapter row is not a question; for example, adapter position 3 reads question 2.
        val position = viewHolder.adapterPosition - 1
        when (direction) {
            ItemTouchHelper.RIGHT -> {
                (viewHolder as ObservationController.ViewHolder).cardView.onYesAction(true)
            }
            ItemTouchHelper.LEFT -> {
                if (controller.viewModel.getQuestionCurrentAnswer(position) == AnswerValue.PENDING_APPROVE) {
                    //Pending approval: ask the user to confirm reassigning the issue first.
                    this.controller.showDialog(
                        "",
                        message = view.context.getString(R.string.reassign_issue),
                        positiveButtonText = view.context.getString(R.string.yes),
                        positiveOnClick = {
                            (viewHolder as ObservationController.ViewHolder).cardView.onFollowUpAction(true)
                            this.controller.recyclerAdapter.notifyDataSetChanged()
                        },
                        negativeButtonText = view.context.getString(R.string.cancel)
                    )
                } else {
                    (viewHolder as ObservationController.ViewHolder).cardView.onFollowUpAction(true)
                }
            }
        }
        // This refresh runs at once, even while the dialog is open, so the row is redrawn before
        // the user answers. The dialog's positive handler applies the follow-up and then refreshes
        // again.
        controller.recyclerAdapter.notifyDataSetChanged()
    }
}
