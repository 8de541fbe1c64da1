/*
 * Lists the owner kinds a Signature can have, each with its database string.
 */
package com.elrilix.whitelabel.model

enum class SignatureOwnerType(val dbValue: String) {
    ANSWER("answer"),
    OBSERVATION("observation"),
    REPORT_FIELD("reportField"),
    TOOLBOX_TALK("toolboxTalk");

    companion object {
        /**
         * Returns the constant whose dbValue matches exactly, so "Answer" throws RuntimeException
         * rather than giving ANSWER.
         */
        fun fromDbValue(value: String) : SignatureOwnerType {
            return values().filter { it.dbValue == value }.iterator().let {
                if (it.hasNext()) it.next() else throw RuntimeException("Invalid owner type: $value")
            }
        }
    }
}
