/*
 * Maps each attachment owner type to the string stored for it in the database.
 */
package com.elrilix.whitelabel.model

enum class FileAttachmentOwnerType(val dbValue: String) {
    REPORT_FIELD("reportField");

    companion object {
        fun fromDbValue(value: String): FileAttachmentOwnerType {
            // An exact match is required, and any other string throws instead of returning null.
            return values().filter { it.dbValue == value }.firstOrNull()
                ?: throw RuntimeException("Invalid owner type: $value")
        }
    }
}
