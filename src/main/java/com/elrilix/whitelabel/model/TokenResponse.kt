/*
 * Wraps a single token string as one value-compared record.
 */
package com.elrilix.whitelabel.model

data class TokenResponse(val token: String)
