package com.elrilix.whitelabel.model

/**
 * Pairs a client id with a whole Company object rather than an id.
 */
data class Client(
    val id: Long,
    val company: Company
)
