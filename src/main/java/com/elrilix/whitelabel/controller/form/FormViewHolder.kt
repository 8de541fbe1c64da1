/*
 * Provides a base holder for form rows. It stores the bound view model and offers attach and
 * detach hooks that subclasses override.
 */
package com.elrilix.whitelabel.controller.form

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel

abstract class FormViewHolder<ViewModel : FormFieldViewModel>(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This stays null until bind runs, so subclasses must check it before use in onAttach.
     */
    var viewModel: ViewModel? = null

    // Binds a view model whose concrete type is only known at runtime
    @Suppress("UNCHECKED_CAST")
    fun bindUnsafe(viewModel: FormFieldViewModel) {
        bind(viewModel as ViewModel)
    }

    open fun bind(viewModel: ViewModel) {
        this.viewModel = viewModel
    }

    /**
     * These hooks do nothing by default, so overriding holders need not call super.
     */
    open fun onAttach() {

    }

    open fun onDetach() {

    }
}
