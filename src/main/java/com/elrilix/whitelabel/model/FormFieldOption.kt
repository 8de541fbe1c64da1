/*
 * One answer choice of a form field, possibly holding nested fields.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class FormFieldOption(
        val id: Long,
        val order: Int,
        val name: String,
        @SerializedName("deleted") val isDeleted: Boolean,
        @SerializedName("nested_fields") val nestedFields: List<FormField>,
        val default: Boolean
) {
    /**
     * Returns only the name, so any string conversion shows the option's label.
     */
    override fun toString(): String {
        return name
    }
}
