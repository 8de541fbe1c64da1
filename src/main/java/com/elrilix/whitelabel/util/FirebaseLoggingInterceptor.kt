/*
 * Logs each HTTP call passing through an OkHttp client: it records the request's URL, method,
 * headers and body, times the call, then records the response's code, headers and body and hands
 * the record to FirebaseLogger. Only status codes inside the configured Level's ranges are sent,
 * under a path built from the level tag, code, method and endpoint name. Endpoints can be left out
 * entirely or have only their request body hidden, matched by the third URL path segment. The
 * response body is read from a buffer copy, so the returned response stays readable by the caller.
 */
package com.elrilix.whitelabel.util

import com.google.gson.annotations.SerializedName
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer

class FirebaseLoggingInterceptor : Interceptor {

    private val level: Level
    private val logger: FirebaseLogger
    private val endpointsToSkip: Array<out SkippedEndpoint>

    constructor(level: Level, logger: FirebaseLogger, vararg endpointsToSkip: SkippedEndpoint) {
        this.level = level
        this.logger = logger
        this.endpointsToSkip = endpointsToSkip
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestBody = request.body

        // The endpoint name is the third path segment, e.g. "users" in /api/v1/users/5, so the URL
        // must have at least three segments.
        val endpointName = request.url.pathSegments[2]

        // Endpoints marked ALL skip every logging step and go straight on down the chain.
        if (endpointsToSkip.filter { it.type == SkippedEndpoint.SkipType.ALL }.map { it.name }.contains(endpointName)) {
            return chain.proceed(request)
        }

        val logRecord = LogRecord()
        logRecord.url = request.url.toString()
        logRecord.method = request.method

        if (requestBody != null) {
            if (requestBody.contentType() != null) {
                logRecord.requestContentType = requestBody.contentType().toString()
            }
            if (requestBody.contentLength() != -1L) {
                logRecord.requestContentLength = requestBody.contentLength()
            }
        }

        val headers = request.headers
        val requestHeaders = mutableMapOf<String, String>()
        val headerCount = headers.size
        for (i in 0 until headerCount) {
            val name = headers.name(i)
            // The Authorization value is masked; a header name repeated in the request keeps only
            // its last value in the map.
            requestHeaders[name] = if (name == "Authorization") "*************" else headers.value(i)
        }
        logRecord.requestHeaders = requestHeaders

        if (requestBody != null) {
            if (endpointsToSkip.filter { it.type == SkippedEndpoint.SkipType.REQUEST_BODY }.map { it.name }.contains(endpointName)) {
                logRecord.requestBody = "(filtered body omitted)"
            } else if (bodyEncoded(request.headers)) {
                logRecord.requestBody = "(encoded body omitted)"
            } else {
                val buffer = Buffer()
                // Serialises the body into a local buffer so it can be inspected and read as text.
                requestBody.writeTo(buffer)

                val contentType = requestBody.contentType()
                val charset = contentType?.charset(UTF8) ?: UTF8

                if (isPlaintext(buffer)) {
                    logRecord.requestBody = buffer.readString(charset)
                } else {
                    logRecord.requestBody = "(binary ${requestBody.contentLength()}-byte body omitted"
                }
            }
        }
        // The timer wraps only chain.proceed, so the figure does not include the body buffering
        // below.
        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body!!
        val contentLength = responseBody.contentLength()
        logRecord.responseTime = tookMs
        logRecord.responseCode = response.code
        logRecord.responseMessage = response.message
        val responseHeaders = mutableMapOf<String, String>()
        response.headers.let { h ->
            h.size.let {
                for (i in 0 until it) {
                    responseHeaders[h.name(i)] = h.value(i)
                }
            }
        }
        logRecord.responseHeaders = responseHeaders

        if (!response.promisesBody()) {
            logRecord.responseBody = "(no body)"
        } else if (bodyEncoded(response.headers)) {
            logRecord.responseBody = "(encoded body omitted)"
        } else {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE bytes makes the source load the whole body into its
            // buffer; reading a clone of that buffer later leaves the original bytes for the
            // caller.
            source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
            val buffer = source.buffer()

            var charset: Charset = UTF8
            val contentType = responseBody.contentType()
            if (contentType != null) {
                try {
                    // An unsupported charset ends logging early with "(malformed)" and returns the
                    // response unchanged.
                    charset = contentType.charset(UTF8) ?: UTF8
                } catch (e: UnsupportedCharsetException) {
                    logRecord.responseBody = "(malformed)"
                    log(request.method, endpointName, response.code, logRecord)
                    return response
                }

            }

            // A body judged binary is logged only by its buffered size.
            if (!isPlaintext(buffer)) {
                logRecord.responseBody = "(binary ${buffer.size}-byte body omitted)"
                log(request.method, endpointName, response.code, logRecord)
                return response
            }

            // contentLength was read before buffering: 0 leaves responseBody null, while -1
            // (unknown length) still reads the body.
            if (contentLength != 0L) {
                logRecord.responseBody = buffer.clone().readString(charset)
            }
        }

        log(request.method, endpointName, response.code, logRecord)

        return response
    }

    private fun log(method: String, endpoint: String, statusCode: Int, record: LogRecord) {
        // Logs only if some range in the level holds the code: 200 under ERRORS fits none of
        // 0..199, 300..402 and 404..999 and is dropped, while a 500 on POST to "users" goes to
        // "Production/500/POST-users.json".
        val needsLogging = level.loggedStatusCodes.firstOrNull { statusCode in it }
        if (needsLogging != null) {
            logger.log("${level.tag}/$statusCode/$method-$endpoint.json", record)
        }
    }

    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        /**
         * Decodes at most 16 code points from the first 64 bytes; any control character other than
         * whitespace means binary, and a truncated multi-byte sequence throws EOFException, which
         * is also treated as binary.
         */
        internal fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                val byteCount = if (buffer.size < 64) buffer.size else 64
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }

        }
    }

    /**
     * Names an endpoint by its third path segment; ALL skips logging the call, and REQUEST_BODY
     * logs it with the request body replaced by a placeholder.
     */
    class SkippedEndpoint(val name: String, val type: SkipType) {
        enum class SkipType {
            ALL,
            REQUEST_BODY
        }
    }

    /**
     * Adds request and response details to the base record's device and app fields; fields left
     * null are omitted from the JSON, since a default Gson skips nulls.
     */
    class LogRecord : FirebaseLogger.LogRecord() {
        @SerializedName("URL")
        var url: String? = null

        @SerializedName("Method")
        var method: String? = null

        @SerializedName("Request Content-Type")
        var requestContentType: String? = null

        @SerializedName("Request Content-Length")
        var requestContentLength: Long? = null

        @SerializedName("Request Headers")
        var requestHeaders: Map<String, String>? = null

        @SerializedName("Request Body")
        var requestBody: String? = null

        @SerializedName("Response Time")
        var responseTime: Long? = null

        @SerializedName("Response Code")
        var responseCode: Int? = null

        @SerializedName("Response Message")
        var responseMessage: String? = null

        @SerializedName("Response Headers")
        var responseHeaders: Map<String, String>? = null

        @SerializedName("Response Body")
        var responseBody: String? = null
    }

    /**
     * Each level lists the status codes that get logged: neither one includes 403, and ERRORS also
     * leaves out 200 to 299.
     */
    enum class Level(val tag: String, vararg val loggedStatusCodes: IntRange) {
        DEBUG("Debug", 0..402, 404..999),
        ERRORS("Production", 0..199, 300..402, 404..999),
    }
}
