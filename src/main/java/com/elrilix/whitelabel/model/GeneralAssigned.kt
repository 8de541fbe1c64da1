/*
 * Holds a Gson-mapped assignee record, deriving a parsed time and a display label prefixed "(Ext)"
 * when an external assignee is set.
 */
package com.elrilix.whitelabel.model

import com.elrilix.whitelabel.util.JsonIgnore
import com.google.gson.annotations.SerializedName

data class GeneralAssigned(
        @SerializedName("first_name") var firstName: String?,
        @SerializedName("last_name") var lastName: String?,
        @SerializedName("email") var email: String?,
        @SerializedName("company_name") var company: String?,

        @SerializedName("date_created") val date: String,

        @JsonIgnore val inAssignee: InAssignee2Answer? = null,
        @JsonIgnore val exAssignee: ExAssignee2Answer? = null) {
    /**
     * Reparses on every access; a date not matching ISO8601Date's pattern throws ParseException.
     */
    val updatedAt get() = ISO8601Date(ISO8601Date.dateFormat.parse(date))
    val text get() = when {
        exAssignee != null -> {
            // Shows the email alone only when first name, last name and company are all null or
            // empty.
            if (this.isEmpty()) "(Ext) $email"
            else "(Ext) $firstName $lastName, $company"
        }
        else -> "$firstName $lastName, $company"
    }
    private fun isEmpty() = this.firstName.isNullOrEmpty() && this.lastName.isNullOrEmpty() && this.company.isNullOrEmpty()
}
