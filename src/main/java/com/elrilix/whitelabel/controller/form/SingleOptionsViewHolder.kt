/*
 * Binds a form field view model to a single-choice spinner. bind installs an adapter over the
 * field's options with a hint entry. onAttach subscribes to later spinner selections, then pushes
 * the stored value into the spinner. Each selection marks the field as changed, flags it as
 * required when the hint is chosen, and writes the option, or null for the hint, into
 * currentValue. setSelection reads the adapter set by bind, so bind has to run first.
 */
package com.elrilix.whitelabel.controller.form

import android.util.Log
import android.view.View
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.model.FormFieldOption
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.DeselectableHintArrayAdapter
import com.elrilix.whitelabel.widget.DeselectableHintSpinner
import com.jakewharton.rxbinding.widget.itemSelections

/**
 * Controller for options form (one from given list)
 */
open class SingleOptionsViewHolder(
        view: View,
        override var mainController: FormController) : FieldBackedViewHolder(view, mainController) {

    val spinner: DeselectableHintSpinner by bindView(R.id.spinner)

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)
        spinner.adapter = DeselectableHintArrayAdapter<FormFieldOption>(
                mainController.activity!!,
                R.layout.item_spinner_options,
                android.R.id.text1,
                viewModel.options,
                R.string.choose_option)
    }

    override fun onAttach() {
        super.onAttach()
        val viewModel = this.viewModel
        if (viewModel != null) {
            // skip the initial selection emission
            val adapterSelectionObservable = spinner.itemSelections().skip(1).map {
                // Passes true exactly when the hint placeholder is selected, so clearing a choice
                // marks the field as required.
                markRequiredField(spinner.selectedItem is DeselectableHintArrayAdapter.HintPlaceholder)
                if (spinner.selectedItem is DeselectableHintArrayAdapter.HintPlaceholder) null
                else spinner.selectedItem as FormFieldOption
            }.doOnNext { isChanged = true }

            val spinnerSubscription = adapterSelectionObservable
                    .subscribe({ selectedOption -> viewModel.currentValue.value = selectedOption }, this::onSubscribeError)
            spinnerSubscription.addToComposite(compositeSubscription)

            // set selected item
            setSelection(viewModel)
        }
    }

    private fun setSelection(viewModel: FieldBackedFormFieldViewModel) {
        if (viewModel.currentValue.value == null) {
            // With no stored value, the position passed is the adapter's count. For example, it is
            // 3 when the adapter reports three items.
            spinner.setViewModelSelection(spinner.adapter.getCount())
        } else {
            val value = viewModel.currentValue.value
            if (value != null) {
                // Matches either the option itself or an option whose name equals the stored
                // value. If neither matches, indexOfFirst yields -1 and that is passed on.
                val selectedIndex = viewModel.options.indexOfFirst { it == value || it.name == value }
                spinner.setViewModelSelection(selectedIndex)
            }
        }
    }

    private fun onSubscribeError(throwable: Throwable) {
        Log.e(SingleOptionsViewHolder.TAG, "Error occurred during processing selected value", throwable)
        throwable.printStackTrace()
    }

    companion object {
        private const val TAG = "SingleOptionsViewHolder"
    }
}
