/*
 * Lists the fixed lesson types. Each one has a display title and a stored value.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

enum class LessonType(val title: String, val dbValue: String) {
    @SerializedName("self") SELF("Self", "self"),
    @SerializedName("project") PROJECT("Project", "project"),
    @SerializedName("client") CLIENT("Client", "client"),
    @SerializedName("company") COMPANY("Company", "company"),
    /**
     * INDUSTRY is stored and serialised as "application", not "industry".
     */
    @SerializedName("application") INDUSTRY("Industry", "application")
    ;

    override fun toString() = title

    companion object {
        fun fromDbValue(value: String?) : LessonType {
            return when {
                // A null value falls back to SELF. An unknown string throws instead of falling
                // back.
                value == null -> SELF
                else -> values().firstOrNull { it.dbValue == value }
                    ?: throw RuntimeException("Invalid lesson type value: $value")
            }
        }
    }
}
