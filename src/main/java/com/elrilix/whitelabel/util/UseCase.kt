package com.elrilix.whitelabel.util

/**
 * Simple interface for use-cases
 */

interface UseCase<in Request, out Response> {
    /**
     * Request is contravariant and Response covariant, so an implementation can be used where
     * broader types are expected.
     */
    fun execute(request: Request): Response
}
