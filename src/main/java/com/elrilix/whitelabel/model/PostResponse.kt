package com.elrilix.whitelabel.model

/**
 * POST response, returned on certain create requests to tell the client the server ID for the body it sent
 */
data class PostResponse(val id: Long)
