/*
 * Maps each sketch owner kind to the string stored in the database.
 */
package com.elrilix.whitelabel.model

enum class SketchOwnerType(val dbValue: String) {
    ANSWER("answer"),
    OBSERVATION("observation"),
    REPORT_FIELD("reportField"),
    TOOLBOX_TALK("toolboxTalk");

    companion object {

        fun fromDbValue(value: String): SketchOwnerType {
            // Returns the first exact, case-sensitive dbValue match, e.g. "reportField" gives
            // REPORT_FIELD.
            values().filter { it.dbValue == value }
                    .forEach { return it }

            // Unknown strings throw.
            throw RuntimeException("Invalid owner type: " + value)
        }
    }
}
