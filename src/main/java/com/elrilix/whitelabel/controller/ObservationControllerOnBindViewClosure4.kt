/*
 * Search button handler. It logs an analytics event with the category id, then passes the search
 * work to showValidationErrorOr. That work copies the search field text into the view model's
 * search value. An empty query focuses the field and opens the keyboard, while a non-empty one
 * hides the keyboard and clears focus. It then sets the clear button's visibility, collapses the
 * expanded item, refreshes the adapter and scrolls to the top.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.EditText
import android.widget.ImageButton

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.extensions.showKeyboard
import com.elrilix.whitelabel.widget.ScrollOffsetRecyclerView

import kotlin.Unit

import rx.functions.Action1

internal class ObservationControllerOnBindViewClosure4(private val controller: ObservationController
                                         , private val view: View) : Action1<Unit> {
    override fun call(t: Unit?) {
        // Logged before showValidationErrorOr is called, so it is recorded whatever that call then
        // does.
        controller.viewModel.analytics.eventTapObservationQuestionSearch(controller.viewModel.category.id.toString())
        controller.showValidationErrorOr {
            val text = view.findViewById<EditText>(R.id.etSearch)?.text.toString()
            controller.viewModel.search.value = if (text.isEmpty()) "" else text

            if (text.isEmpty()) {
                if (view.findViewById<EditText>(R.id.etSearch)!!.requestFocus()) {
                    view.findViewById<EditText>(R.id.etSearch)!!.showKeyboard()
                }
            } else {
                view.findViewById<EditText>(R.id.etSearch)!!.hideKeyboard()
                view.findViewById<EditText>(R.id.etSearch)!!.clearFocus()
            }

            // Visibility is read from the value just stored, so the clear button shows only for a
            // non-empty search.
            view.findViewById<ImageButton>(R.id.btnClear)?.visibility =
                    if(controller.viewModel.search.value.isEmpty())
                        View.GONE
                        else
                        View.VISIBLE

            // The expanded item is reset before onDataChanged, so the refreshed list draws with no
            // expanded item.
            controller.viewModel.expandedPosition.value = -1
            controller.recyclerAdapter.onDataChanged()
            view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(0)
        }
    }
}
