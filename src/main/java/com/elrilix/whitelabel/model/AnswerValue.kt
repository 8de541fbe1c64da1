package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.Config
import com.google.gson.annotations.SerializedName

/**
 * Enum representing possible values of the data field for an Answer.
 * @param dbValue The value that the enum represents
 * @param title The display title of this value, taken from Config
 */
enum class AnswerValue(val dbValue: String, val title: String) {
    @SerializedName("n/a") NA("n/a", Config.ANSWER_NA),
    @SerializedName("yes") YES("yes", Config.ANSWER_YES),
    /**
     * Stored and sent as "no"; the Gson name must stay equal to dbValue.
     */
    @SerializedName("no") FOLLOW_UP_REQUIRED("no", Config.ANSWER_FOLLOW_UP_REQUIRED),
    @SerializedName("cls") ISSUE_RESOLVED("cls", Config.ANSWER_ISSUE_RESOLVED),
    @SerializedName("pr") PENDING_REVIEW("pr", Config.ANSWER_PENDING_REVIEW),
    @SerializedName("pa") PENDING_APPROVE("pa", Config.ANSWER_PENDING_APPROVE);


    companion object {
        /**
         * Scans every value; an unknown or differently cased string throws instead of returning
         * null.
         */
        fun fromDbValue(value: String) = values().filter { it.dbValue == value }.firstOrNull()
                ?: throw RuntimeException("Invalid answer value: $value")
    }
}
