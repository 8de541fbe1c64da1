/*
 * Holds a synchronisation flag plus an optional lastAnswerChanged flag that defaults to null.
 */
package com.elrilix.whitelabel.network

data class PUTAnswerStatus(
    val synchronised: Boolean,

    val lastAnswerChanged: Boolean? = null
)
