/*
 * Backs a QUESTION_GROUP row that is never fillable and always counts as empty and valid; clicking
 * it asks the callback to duplicate the items of its groupId.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormFieldData

class GroupFormFieldViewModel(data: FormFieldData, dataCallback: FormItemViewModelCallback) : FormFieldViewModel {
    override val data: FormFieldData
    override val viewType = FormFieldViewModel.ViewType.QUESTION_GROUP
    override var isHeader = false
    override val required = false
    /**
     * Throws NullPointerException during construction if groupName is null; a groupName of
     * "Witness" yields "+ Add Witness".
     */
    val title: String = "+ Add " + data.groupName!!

    override fun isFillable(): Boolean
        = false

    override fun isEmpty(): Boolean = true

    override fun isValidCurrentValue(): Boolean {
        return true
    }

    fun onGroupClick() {
        dataCallback.duplicateGroupItems(data.groupId)
    }

    override val dataCallback: FormItemViewModelCallback = dataCallback

    init {
        this.data = data
    }
}
