/*
 * Runnable that restores the form's RecyclerView from a saved bundle. It first applies the saved
 * layout manager state, then scrolls to the saved visible row.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.R

internal class FormControllerOnRestoreViewStateClosure(
        private val view: View,
        private val savedViewState: Bundle
) : Runnable {
    /**
     * Expects the RecyclerView's layout manager to be a LinearLayoutManager; any other type makes
     * the cast throw.
     */
    override fun run() {
        // Restore the recycler view's layout manager state
        val layoutManager = view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
        layoutManager.onRestoreInstanceState(
                savedViewState.getParcelable(FormController.KEY_LAYOUT_MANAGER_STATE))

        // Scroll to previously visible row
        val rowToScrollTo = savedViewState.getInt(FormController.KEY_VISIBLE_ROW)
        // getInt falls back to 0 when the key is missing, so the list then scrolls to the top.
        view.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(rowToScrollTo)
    }

}
