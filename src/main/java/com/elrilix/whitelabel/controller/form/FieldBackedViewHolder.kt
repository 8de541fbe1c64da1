/*
 * Binds one form row to a field-backed view model. Each bind shows the note button only when the
 * field has a note, puts an asterisk before the title and changes its colour when the current
 * value is invalid, and applies italic or default type. Touches on the row report its adapter
 * position to the FormController as the focused row while isChanged is set. updateCurrentValue
 * sets that flag, and the first report after it clears the flag. Subclasses call markRequiredField
 * to toggle the marker as values change, and keep their subscriptions in compositeSubscription,
 * which is renewed on attach and emptied on detach.
 */
package com.elrilix.whitelabel.controller.form

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import butterknife.bindOptionalView
import butterknife.bindView
import com.elrilix.whitelabel.R
import com.elrilix.whitelabel.controller.FormController
import com.elrilix.whitelabel.extensions.getColor
import com.elrilix.whitelabel.extensions.visible
import com.elrilix.whitelabel.extensions.showCustomNotesDialog
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel
import com.elrilix.whitelabel.widget.TouchInterceptingLinearLayout
import rx.subscriptions.CompositeSubscription

open class FieldBackedViewHolder(view: View, open var mainController: FormController) : FormViewHolder<FieldBackedFormFieldViewModel>(view) {

    /**
     * Replaced in onAttach because an unsubscribed CompositeSubscription stays unsubscribed and
     * would immediately unsubscribe anything added to it later.
     */
    var compositeSubscription = CompositeSubscription()

    private val textView: TextView by bindView(com.capitalconstructionsoltuions.zurichsafety.R.id.tvTitle)
    private val noteButton: View? by bindOptionalView(R.id.noteButton)

    /**
     * Captured once at construction, before any italic is applied, so makeTextDefault can undo
     * italic when a reused holder binds a plain field.
     */
    private val defaultTextViewTypeface: Typeface = textView.typeface
    private var currentRequiredNeeded: Boolean = false
    private var isRequired: Boolean = false

    /**
     * Starts true so the first touch after construction also reports the focused row.
     */
    protected var isChanged: Boolean = true
    override fun bind(viewModel: FieldBackedFormFieldViewModel) {
        super.bind(viewModel)


        applyNoteButton()
        checkForRequiredField(viewModel)
        // Report the focused row to the controller once per value change
        (itemView as TouchInterceptingLinearLayout).setTouchInterceptListener {
            if (isChanged) {
                mainController.focusedRow = adapterPosition
                isChanged = false
            }
        }
        if (viewModel.useItalic())
            makeTextItalic()
        else
            makeTextDefault()
    }

    fun updateCurrentValue(newValue: Any?) {
        isChanged = true
        // If there is no view model or currentValue, the write does nothing, but isChanged is
        // still set.
        viewModel?.currentValue?.value = newValue
    }

    open fun makeTextItalic() {
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
    }

    open fun makeTextDefault() {
        textView.setTypeface(defaultTextViewTypeface)
    }

    override fun onAttach() {
        compositeSubscription.unsubscribe()
        compositeSubscription = CompositeSubscription()
    }

    override fun onDetach() {
        compositeSubscription.unsubscribe()
    }

    private fun applyNoteButton() {
        val note = viewModel?.formField?.note

        // A null note and an empty note both hide the button.
        noteButton?.visible = !(note == null || note.isEmpty())
        noteButton?.setOnClickListener {
            val currentNote = viewModel?.formField?.note
            if (currentNote != null && currentNote.isNotEmpty()) {
                val noteDialogTitle =
                    mainController.resources!!.getString(R.string.note_dialog_title)
                mainController.showCustomNotesDialog(noteDialogTitle, note!!)
            }
        }
    }

    private fun checkForRequiredField(viewModelForChecking: FieldBackedFormFieldViewModel) {
        isRequired = viewModelForChecking.required
        // Set from validity alone, whatever required says. An invalid value gives "*" plus the
        // title in requiredTitleColor, and a valid value gives the bare title in formTextColor.
        currentRequiredNeeded = !viewModelForChecking.isValidCurrentValue()
        val textWithPrefix =
            "${if (currentRequiredNeeded) "*" else ""}${viewModelForChecking.title}"
        textView.text = textWithPrefix
        textView.setTextColor(
            mainController.getColor(
                when (currentRequiredNeeded) {
                    true -> R.color.requiredTitleColor
                    else -> R.color.formTextColor
                }
            )
        )
    }

    /**
     * Passing true for fieldChanged shows the marker. The default argument throws if no view model
     * is bound.
     */
    protected fun markRequiredField(fieldChanged: Boolean, viewModelForChecking: FieldBackedFormFieldViewModel = viewModel!!) {
        // Redraws only for required fields whose marker state flips. For example, with the marker
        // off, a call with true redraws the title as "*" plus title, and a second call with true
        // does nothing.
        if (isRequired && currentRequiredNeeded != fieldChanged) {
            currentRequiredNeeded = fieldChanged
            val textWithPrefix =
                "${if (currentRequiredNeeded) "*" else ""}${viewModelForChecking.title}"
            textView.text = textWithPrefix
            textView.setTextColor(
                mainController.getColor(
                    when (currentRequiredNeeded) {
                        true -> R.color.requiredTitleColor
                        else -> R.color.formTextColor
                    }
                )
            )
        }
    }
}
