/*
 * Throws a RuntimeException for every OkHttp request whose encoded URL path lacks a trailing
 * slash, before sending it. Other requests proceed unchanged.
 */
package com.elrilix.whitelabel.util

import okhttp3.Interceptor
import okhttp3.Response

class OkHttpEnsureTrailingSlashInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val path = chain.request().url.encodedPath
        if (!path.endsWith("/")) {
            val exceptionWithExplination = RuntimeException("YOU IDIOT STOP FORGETTING THE TRAILING SLASH")
            throw exceptionWithExplination
        }
        return chain.proceed(chain.request())
    }
}
