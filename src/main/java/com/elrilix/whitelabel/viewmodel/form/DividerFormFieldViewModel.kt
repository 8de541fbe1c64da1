/*
 * Describes a divider row in a form, implementing FormFieldViewModel directly. It is not a header,
 * is never required or fillable, and always reports itself empty and valid.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormFieldData

/**
 * Divider ViewModel doesn't do anything. It's just a divider.
 */
class DividerFormFieldViewModel(
    override val data: FormFieldData,
    override val dataCallback: FormItemViewModelCallback
) :

    FormFieldViewModel {
    override val viewType = FormFieldViewModel.ViewType.DIVIDER

    override var isHeader = false
    override val required = false
    override fun isFillable() = false

    override fun isEmpty() = true
    override fun isValidCurrentValue() = true


}
