/*
 * Parses a deep-link URL and checks it against the branded host from resources and the app's
 * package name. Checks include whether the host and path match, whether the path contains the
 * external-reports segment, and whether the query parameter for the bundle id equals the package
 * name.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.net.Uri
import android.util.Log

import com.elrilix.whitelabel.R

class DeepLinkValidator(val context: Context, val url: String) {

    companion object {
        private const val TAG: String = "DeepLinkValidator"
        private const val externalForm: String = "external_reports/"
        private const val app_id: String = "application_bundle_id"
    }

    private val brandedHost: String = context.getString(R.string.host_base_url)
    /**
     * Authority, path, scheme and query names are all derived once from this parse.
     */
    private val uri: Uri = Uri.parse(url)
    private val server: String? = uri.authority
    private val path: String? = uri.path
    private val protocol: String? = uri.scheme
    private val args: Set<String> = uri.queryParameterNames
    val brandedBundleId: String = context.packageName!!

    fun isRightHost(): Boolean {
        val target = "${protocol}://$server$path"
        // A branded host without a scheme borrows the link's own scheme, so only host and path
        // prefix are compared.
        val base = if (brandedHost.contains("://")) brandedHost else "${protocol}://$brandedHost"
        if (base.isEmpty() || !target.startsWith(base, ignoreCase = true)) {
            return false
        }
        return base.endsWith("/") || target.length == base.length || target[base.length] == '/'
    }

    /**
     * Because && short-circuits, the path is only inspected when the host already matches.
     */
    fun isExternalForm(): Boolean = isRightHost() && path!!.contains(externalForm)

    /**
     * A missing parameter is compared as an empty string.
     */
    fun isRightAppId(): Boolean = brandedBundleId.equals(getAppId())

    private fun getAppId(): String {
        // Reads the bundle id only when that exact parameter name is present.
        if (args.isNotEmpty() && args.contains(app_id)) {
            return uri.getQueryParameter(app_id) ?: ""
        } else {
            return ""
        }
    }

    private fun getClientObjectKey(): String {

        // Position is the index just past the external-reports segment, where the key text starts.
        val position: Int = path!!.indexOf(externalForm, 0, false) + externalForm.length

        Log.d(TAG, "position: ${position}")

        val sufix = path!!.subSequence(position, path!!.length)
        // The key runs from that position up to the next '/'.
        val end = sufix.indexOf("/", 0, false)

        Log.d(TAG, "sufix: ${sufix}")

        val subStrings = sufix.subSequence(0, end).toString()

        Log.d(TAG, "subStrings: ${subStrings}")

        return subStrings
    }

    /**
     * Calling the is* checks here recomputes them, so the logged results match what callers would
     * get.
     */
    fun logData() {
        Log.d(TAG, "server: $server")
        Log.d(TAG, "path: $path")
        Log.d(TAG, "protocol: $protocol")
        Log.d(TAG, "args: ${args}")
        Log.d(TAG, "isRightHost: ${isRightHost()}")
        Log.d(TAG, "isExternalForm: ${isExternalForm()}")
        Log.d(TAG, "isRightAppId: ${isRightAppId()}")
    }

}
