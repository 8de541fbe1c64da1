/*
 * Shows a list under a search field, sends each text change of the field into the view model's
 * search value, and fills every row with the string the view model makes for its item. The field's
 * text changes drive two things: the search value and whether the clear button shows. The clear
 * button resets both, and the list goes back to the top. Every subscription is bound to this
 * controller's lifecycle.
 */
package com.elrilix.whitelabel.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.extensions.hideKeyboard
import com.elrilix.whitelabel.util.RxViewHolder
import com.elrilix.whitelabel.util.bindToLifecycle
import com.elrilix.whitelabel.viewmodel.SearchableListViewModel
import com.jakewharton.rxbinding.view.clicks
import com.jakewharton.rxbinding.widget.textChanges
import conductor.butterknife.bindView

open class SearchableListController<DataType, ViewModel : SearchableListViewModel<DataType>> :
        FilterableListController<DataType, ViewModel, SearchableListController.ViewHolder> {

    override val layoutResId: Int = R.layout.controller_searchable_list
    override val menuResId: Int = R.menu.support_home

    constructor(viewModel: ViewModel) : super(viewModel)
    constructor(bundle: Bundle) : super(bundle)

    val etSearch: EditText by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.etSearch)
    val btnClear: ImageButton by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.btnClear)

    override fun onBindView(view: View) {
        super.onBindView(view)

        // RxBinding's textChanges emits the field's current text as soon as it is subscribed, so
        // binding here at once overwrites viewModel.search with whatever the field holds.
        etSearch
                .textChanges()
                .map { it.toString() }
                .bindToLifecycle(this)
                .bindTo(viewModel.search)

        // The clear button is only hidden while both the field and the search value are empty
        etSearch
                .textChanges()
                .bindToLifecycle(this)
                .map { it.toString() }
                .subscribe {
                    // Typing "ab" shows the button; once the field and the search value are both
                    // "", it is set to GONE.
                    btnClear.visibility =
                            if (it.isNullOrEmpty() && viewModel.search.value.isEmpty()) View.GONE
                            else View.VISIBLE
                }

        btnClear
                .clicks()
                .bindToLifecycle(this)
                .subscribe {
                    // setText("") fires textChanges again, which sends "" back into the search
                    // value and hides the button through the subscription above.
                    viewModel.search.value = ""
                    etSearch.setText("")
                    etSearch.hideKeyboard()
                    etSearch.clearFocus()

                    // The adapter must already be attached when the button is tapped, or the !!
                    // throws.
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.smoothScrollToPosition(0)
                }

        // The hint comes from the view model, so each screen can show its own placeholder text.
        etSearch.hint = viewModel.searchPlaceholder
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row to the parent itself.
     */
    override fun viewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.row_searchable_list, parent, false)

        return ViewHolder(view)
    }

    override fun bindViewHolder(viewHolder: ViewHolder, data: DataType) {
        viewHolder.textView.text = viewModel.dataToString(data)
    }

    /**
     * Open so subclasses can add more bound views; textView is looked up when it is first read.
     */
    open class ViewHolder(view: View) : RxViewHolder(view) {
        val textView: TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.textView)
    }
}
