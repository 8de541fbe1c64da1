package com.elrilix.whitelabel.viewmodel.form

/**
 * Allows the following interactions between FormFieldViewModels:
 *
 * <ul>
 * <li>Field value has been modified
 * <li>Header fields collapsed/expanded
 * <li>Group field duplicated
 * </ul>
 */
interface FormItemViewModelCallback {
    fun persistValue(index: Int)
    /**
     * Called with FormFieldData.headerId. HeaderFormFieldViewModel sends hide and show alternately
     * as it toggles.
     */
    fun showItemsUnderHeader(headerId: Int)
    fun hideItemsUnderHeader(headerId: Int)
    fun duplicateGroupItems(groupId: Int)
    fun updateActiveGroupSet(groupId: Int, id: Long)
    fun onNestedOptionSelected(fieldId: Long)
}
