/*
 * Request body carrying only the username for the forgot-password call.
 */
package com.elrilix.whitelabel.network

data class ForgotPasswordRequest(val username: String)
