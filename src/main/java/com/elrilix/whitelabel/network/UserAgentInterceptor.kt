/*
 * Rewrites every outgoing OkHttp request so it carries a User-Agent and a fixed Connection header
 * value taken from the companion object. The User-Agent is built once, from the app name, version,
 * build number and Android release.
 */
package com.elrilix.whitelabel.network

import android.os.Build
import android.util.Log
import com.elrilix.whitelabel.BuildConfig
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class UserAgentInterceptor : Interceptor {
    private var userAgent: String

    constructor(appName: String) {
        val version = BuildConfig.VERSION_NAME
        val appPackage = "com.capitalconstructionsoltuions.zurichsafety"
        val build = BuildConfig.VERSION_CODE
        val osversion = Build.VERSION.RELEASE

        // For appName "App", version "1.2", build 34 and release "13" this gives "App/1.2
        // (<package>; build:34; Android 13)". The %d needs VERSION_CODE to be an integer.
        userAgent = "%s/%s (%s; build:%d; Android %s)".format(
            appName,
            version,
            appPackage,
            build,
            osversion
        )

        // Replace ñ with a plain n in the user agent
        userAgent = userAgent.replace('ñ', 'n')

        Log.d("NetworkService", "userAgent: " + userAgent);
    }

    companion object {
        var CONECTION_HEADER_REPLACEMENT = "imho-ignore-me"
            private set
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val requestBuilder: Request.Builder = request.newBuilder()

        // Removing before adding leaves exactly one value, replacing whatever the caller had set.
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.addHeader("User-Agent", userAgent)

        requestBuilder.removeHeader("Connection")
        requestBuilder.addHeader("Connection", CONECTION_HEADER_REPLACEMENT)

        val newRequest: Request = requestBuilder.build()

        return chain.proceed(newRequest)
    }
}
