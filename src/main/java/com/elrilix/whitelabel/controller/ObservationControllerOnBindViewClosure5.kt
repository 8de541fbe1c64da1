/*
 * Clear button handler, run through showValidationErrorOr. It empties both the view model's search
 * value and the search field, hides the keyboard and removes focus. It then collapses any expanded
 * item, refreshes the adapter and scrolls the list back to the top.
 */
package com.elrilix.whitelabel.controller

import android.view.View
import android.widget.EditText

import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.widget.ScrollOffsetRecyclerView

import kotlin.Unit

import rx.functions.Action1

internal class ObservationControllerOnBindViewClosure5(private val controller: ObservationController
                                        , private val view: View) : Action1<Unit> {
    override fun call(t: Unit?) {
        controller.showValidationErrorOr {
            controller.viewModel.search.value = ""
            view.findViewById<EditText>(R.id.etSearch)!!.setText("")
            view.findViewById<EditText>(R.id.etSearch)!!.hideKeyboard()
            view.findViewById<EditText>(R.id.etSearch)!!.clearFocus()
            controller.viewModel.expandedPosition.value = -1
            // The refresh comes after the state resets, so the adapter redraws with the empty
            // search and no expanded item.
            controller.recyclerAdapter.onDataChanged()
            view.findViewById<ScrollOffsetRecyclerView>(R.id.recyclerView)!!.smoothScrollToPosition(0)
        }
    }
}
