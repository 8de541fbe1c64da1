/*
 * Describes the form row holding the completion buttons. It is never required or fillable, is
 * always empty and valid, and reports itself as a header.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormFieldData

class BottomButtonsFormFieldViewModel(
    override val data: FormFieldData,
    override val dataCallback: FormItemViewModelCallback
): NonHeaderFormFieldViewModel(data) {
    override val required = false
    override val viewType = FormFieldViewModel.ViewType.COMPLETE_BUTTONS
    override fun isValidCurrentValue() = true
    override var isHeader = true
    override fun isFillable(): Boolean {
        return false
    }

    override fun isEmpty() = true
}
