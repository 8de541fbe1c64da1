package com.elrilix.whitelabel.model

/**
 * Company ids are Int here, while the other models use Long ids.
 */
data class Company(
    val id: Int,
    val name: String
)
