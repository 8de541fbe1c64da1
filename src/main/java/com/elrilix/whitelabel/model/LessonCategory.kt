/*
 * Lists the fixed lesson categories. Each one has a display title and a stored value, and the
 * SerializedName value matches the stored value.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

enum class LessonCategory(val title: String, val dbValue: String) {
    @SerializedName("contract") CONTRACT("Contract Change", "contract"),
    @SerializedName("policy") POLICY("Policy Change", "policy"),
    @SerializedName("process") PROCESS("Process Change", "process"),
    @SerializedName("training") TRAINING("Training Issue", "training"),
    @SerializedName("procedure") PROCEDURE("Procedure Issue", "procedure"),
    @SerializedName("other") OTHER("Other", "other")
    ;

    /**
     * Display uses the title, so CONTRACT prints as "Contract Change".
     */
    override fun toString() = title

    companion object {
        /**
         * Matching is exact and case-sensitive: "policy" gives POLICY, but "Policy" throws a
         * RuntimeException. A null value gives OTHER.
         */
        fun fromDbValue(value: String?) : LessonCategory {
            return when {
                value == null -> OTHER
                else -> values().firstOrNull { it.dbValue == value }
                    ?: throw RuntimeException("Invalid category value: $value")
            }
        }
    }
}
