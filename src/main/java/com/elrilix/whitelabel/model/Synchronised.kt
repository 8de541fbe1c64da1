package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * Synchronisation flag of an object for a specific user.
 */
data class Synchronised(@SerializedName("user")
                   val userId: Long,
                   @SerializedName("synchronised")
                   var synchronised: Boolean
)
