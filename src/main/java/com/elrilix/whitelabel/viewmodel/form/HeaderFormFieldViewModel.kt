/*
 * Backs a collapsible HEADER row titled with the form field's name, never fillable and always
 * empty and valid. Each click flips collapsed and asks the callback to hide or show the items
 * under its headerId.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormField
import com.elrilix.whitelabel.model.FormFieldData

class HeaderFormFieldViewModel(data: FormFieldData, formField: FormField, dataCallback: FormItemViewModelCallback, collapsed: Boolean) : FormFieldViewModel {
    override val dataCallback: FormItemViewModelCallback
    override val data: FormFieldData
    val formField: FormField
    val title: String
    override val viewType = FormFieldViewModel.ViewType.HEADER
    override var isHeader = true
    override val required = false
    /**
     * The initial false is replaced in init by the constructor's collapsed argument.
     */
    var collapsed = false

    override fun isFillable(): Boolean
        = false

    override fun isEmpty(): Boolean = true

    override fun isValidCurrentValue(): Boolean {
        return true
    }

    fun onHeaderClick() {
        // Flipping first lets the new state choose the call: from false, a click sets true and
        // hides the items.
        collapsed = !collapsed
        if (collapsed) {
            dataCallback.hideItemsUnderHeader(data.headerId)
        } else {
            dataCallback.showItemsUnderHeader(data.headerId)
        }
    }

    init {
        this.data = data
        this.formField = formField
        title = formField.name
        this.collapsed = collapsed
        this.dataCallback = dataCallback
    }
}
