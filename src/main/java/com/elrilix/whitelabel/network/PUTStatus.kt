/*
 * Holds only a synchronised flag, with no answer-change field.
 */
package com.elrilix.whitelabel.network

data class PUTStatus(
    val synchronised: Boolean,
)
