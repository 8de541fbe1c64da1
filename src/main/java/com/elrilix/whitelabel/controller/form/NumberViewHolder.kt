/*
 * Binds a numeric text-entry form row to its field view model. bind fills the EditText from the
 * model's display value. onAttach streams each edit back into viewModel.currentValue, re-checks
 * the required-field marker and sets isChanged. onAttach does nothing while viewModel is still
 * null.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.EditText

import butterknife.bindView

import com.capitalconstructionsoltuions.zurichsafety.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.jakewharton.rxbinding.widget.RxTextView

open class NumberViewHolder(view: View, mainController: FormController) : FieldBackedViewHolder(view, mainController) {
    override var mainController: FormController = mainController
    val editText: EditText by bindView(R.id.editText)
    /**
     * This is captured once at construction so that makeTextDefault can undo the italic style
     * applied in makeTextItalic.
     */
    private val defaultEditTextTypeface: Typeface = editText.typeface

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)

        // Clearing first keeps a recycled row from showing the previous field's text before the
        // new value is appended.
        editText.setText("")
        editText.append(viewModel.displayValue())
    }

    override fun makeTextItalic() {
        super.makeTextItalic()

        editText.setTypeface(editText.getTypeface(), Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()

        editText.setTypeface(defaultEditTextTypeface)
    }

    override fun onAttach() {
        super.onAttach()

        viewModel?.let { viewModel ->
            val textChanges = RxTextView.textChanges(editText)
                    .map {
                        // RxTextView emits the current text when subscribed, so the required
                        // marker is refreshed at attach time as well as on each edit.
                        markRequiredField(it.isNullOrEmpty())

                        return@map it.toString()
                    }.doOnNext { isChanged = true }

            // The binding is added to compositeSubscription so that it is released together with
            // the holder's other subscriptions.
            textChanges.bindTo(viewModel.currentValue).addToComposite(compositeSubscription)
        }
    }
}
