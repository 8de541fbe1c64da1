/*
 * Binds a plain text form field to an EditText in both directions. bind fills the field from the
 * view model's display value. onAttach then streams every edit back into currentValue, updates the
 * required marker and sets isChanged. Gaining focus stores this row's position as the controller's
 * focusedRow. The italic and default styles work like the sketch row's, restoring the typeface
 * captured at construction.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.EditText
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.addToComposite
import com.elrilix.whitelabel.extensions.bindTo
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.jakewharton.rxbinding.widget.RxTextView

open class TextViewHolder(view: View, mainController: FormController) : FieldBackedViewHolder(view, mainController) {

    override var mainController: FormController = mainController
    open val editText: EditText by bindView(R.id.editText)

    private val defaultEditTextTypeface : Typeface =  editText.typeface

    companion object {
        public const val KEY_TAG = "TextViewHolder"
    }

    fun log(message: String) {
        Log.d(KEY_TAG, message)
    }

    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)
        // Clearing first keeps text from a previously bound field out of a reused holder.
        editText.setText("")
        editText.append(viewModel.displayValue())
    }

    override fun makeTextItalic() {
        super.makeTextItalic()
        editText.setTypeface(editText.typeface, Typeface.ITALIC)
    }

    override fun makeTextDefault() {
        super.makeTextDefault()
        editText.setTypeface(defaultEditTextTypeface)
    }

    override fun onAttach() {
        super.onAttach()
        viewModel?.let {
            // RxTextView emits the current text on subscription, so currentValue and the required
            // marker are also refreshed right after attach, not only on edits.
            RxTextView.textChanges(editText)
                    .map {
                        // Empty text marks the field as required.
                        markRequiredField(it.isNullOrEmpty())
                        it.toString()
                    }.doOnNext { isChanged = true }
                    .bindTo(it.currentValue)
                    .addToComposite(compositeSubscription)
            // Only gaining focus is handled, so losing focus leaves focusedRow pointing at this
            // row.
            editText.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    fieldInFocus()
                }
            }
        }
    }

    private fun fieldInFocus() {
        mainController.focusedRow = adapterPosition
    }
}
