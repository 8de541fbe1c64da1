/*
 * Request body carrying only the email for the forgot-username call.
 */
package com.elrilix.whitelabel.network

data class ForgotUsernameRequest(val email: String)
