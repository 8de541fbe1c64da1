/*
 * Gson-serialized batch report payload whose fields map to snake_case JSON keys;
 * allow_no_party_observed is sent as false unless set.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.viewmodel.PartyName
import com.google.gson.annotations.SerializedName

data class POSTBatchReport(
    val observations: List<Long>,
    @SerializedName("parties_observed")
    val parties: List<PartyName>,
    @SerializedName("allow_no_party_observed")
    val allowPartyNA: Boolean = false,
    @SerializedName("application")
    val application: Long
)
