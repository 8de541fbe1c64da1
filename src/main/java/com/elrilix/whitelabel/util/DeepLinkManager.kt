/*
 * Persists a pending deep-link URL and an active flag in SharedPreferences.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class DeepLinkManager(val sharedPrefs: SharedPreferences) {

    companion object {
        private const val KEY_DEEP_LINK_URL = "DeepLinkManager.deepLinkUrl"
        private const val KEY_IS_ACTIVE_DEEP_LINK = "DeepLinkManager.isActiveDeepLink"
    }

    /**
     * Reads true only when the stored flag is set and a non-empty URL is stored.
     */
    var isActiveDeepLink: Boolean
        get() {
        return sharedPrefs.getBoolean(KEY_IS_ACTIVE_DEEP_LINK, false) && !deepLink.isNullOrEmpty()
    }
        set(value) {
        try {
            // apply writes asynchronously, and any exception is swallowed, so a failed save goes
            // unreported.
            sharedPrefs.edit().putBoolean(KEY_IS_ACTIVE_DEEP_LINK, value).apply()
        } catch (ignore: Exception) {

        }
    }

    var deepLink: String?
        get() {
        // Returns an empty string, not null, when no URL has been stored.
        return sharedPrefs.getString(KEY_DEEP_LINK_URL, "")
    }
        set(value) {
        try {
            sharedPrefs.edit().putString(KEY_DEEP_LINK_URL, value).apply()
        } catch (ignore: Exception) {

        }
    }
}
