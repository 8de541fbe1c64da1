/*
 * Mutable data for one form field: its position, group, header and set, plus nested-option data
 * set after construction.
 */
package com.elrilix.whitelabel.model

data class FormFieldData(
    var index: Int,
    var fieldId: Long,
    var headerId: Int,
    var isInsideGroup: Boolean = false,
    var groupId: Int,
    var groupName: String?,
    var setId: Long) {
    //used for nested options
    var rootFieldId: Long? = null
    var nestedOptionId: Long? = null
    var nestedOptions: List<FormFieldOption>? = null

    /**
     * The generated toString covers only constructor properties, so this adds rootFieldId and
     * nestedOptionId; it leaves out nestedOptions, and equals and hashCode still ignore all three.
     */
    override fun toString(): String {
        return "FormFieldData(index=$index, fieldId=$fieldId, headerId=$headerId, isInsideGroup=$isInsideGroup, groupId=$groupId, groupName=$groupName, setId=$setId, rootFieldId=$rootFieldId, nestedOptionId=$nestedOptionId)"
    }
}
