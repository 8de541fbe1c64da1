/*
 * Adds JSON and token headers to each outgoing OkHttp request and inspects the reply. intercept
 * builds the request first, then proceeds through the chain, then checks the status code. A 400,
 * 401 or 403 sends the method, URL, headers without Authorization, response body and code to
 * Crashlytics. A 403 also logs the user out through AccountManager with a forced reason. The
 * response is returned to the caller in every case.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.LogOutReason
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.net.HttpURLConnection

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthInterceptor(val accountManager: AccountManager) : Interceptor {
    
    private val logger: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    override fun intercept(chain: Interceptor.Chain): Response = response(
            chain,
            request(chain)
    )

    private fun request(chain: Interceptor.Chain): Request =
            chain.request()
                    .newBuilder()
                    .also { builder ->
                        builder.addHeader("Content-Type", "application/json")
                        // Without a token, the request keeps whatever Authorization header it
                        // already had. With a token, any existing header is replaced, so a token
                        // abc gives "Token abc".
                        accountManager.token?.let {
                            builder.removeHeader("Authorization")
                            builder.addHeader("Authorization", "Token $it")
                        }
                    }.build()

    private fun response(
            chain: Interceptor.Chain,
            request: Request
    ): Response {
        val response = chain.proceed(request)

        when (val statusCode = response.code) {
            400, 401, 403 -> {
                // peekBody reads a copy, so the caller can still read the body after it is logged.
                val responseBodyCopy = response.peekBody(Long.MAX_VALUE).string()
                log(request, statusCode, responseBodyCopy)
                // Only 403 forces a logout; 400 and 401 are only logged.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    accountManager.logOut(LogOutReason.FORCED)
                }
            }
        }
        return response
    }

    private fun log(request: Request?, responseCode: Int, responseBody: String?) {
        logRequest(request)
        logResponseBody(responseBody)
        logStatusCode(responseCode)
        recordNetworkException(responseCode)
    }

    private fun recordNetworkException(responseCode: Int) {
        logger.recordException(NetworkException(responseCode))
    }

    private fun logStatusCode(responseCode: Int) {
        logger.setCustomKey(STATUS_CODE_KEY, responseCode)
    }

    private fun logResponseBody(rawResponseBody: String?) {
        // The text is split into pieces of CHUNK_SIZE characters, one log call each; a
        // 25000-character body gives pieces of 10000, 10000 and 5000.
        val stringBuilder = rawResponseBody
                ?.chunked(CHUNK_SIZE)
        stringBuilder?.onEach { stringPart ->
            logger.log(stringPart)
        }
    }

    private fun logRequest(
            request: Request?
    ) {
        // The Authorization header carries the user's token and is kept out of the log
        val headers = request?.headers?.newBuilder()?.removeAll("Authorization")?.build()
        val url = "$headers ${request?.method} ${request?.url}"
        url.chunked(CHUNK_SIZE).onEach {
            logger.log(it)
        }
    }

    companion object {
        private const val CHUNK_SIZE = 10000
        private const val STATUS_CODE_KEY = "statusCode"
    }

    class NetworkException(responseCode: Int) : Exception("NetworkException: $responseCode")

}
