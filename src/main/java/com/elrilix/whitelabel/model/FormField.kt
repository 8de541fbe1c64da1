/*
 * Gson builds a form question from JSON, with the annotations giving the key names; each answer
 * option can hold further FormField entries, so fields form a tree.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class FormField(
        val id: Long,
        val order: Int,
        val name: String,
        val type: FormFieldType? = FormFieldType.TEXT,
        @SerializedName("group_info") val groupInfo: GroupInfo,
        @SerializedName("required") val isRequired: Boolean = false,
        @SerializedName("deleted") val isDeleted: Boolean,
        @SerializedName("answer_options") val options: List<FormFieldOption>,
        @SerializedName("note") val note: String?,
        @SerializedName("image_reference_info") val imageReferenceInfo: ImageReferenceInfo?
)
{
    companion object {
        var EMPTY_GROUP = -1
            private set
    }
    /**
     * Gson can leave groupInfo null despite its non-null type, so a missing group falls back to
     * EMPTY_GROUP (-1).
     */
    val groupId: Int get() {
        return groupInfo?.id ?: EMPTY_GROUP
    }
}
