package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class DeepLinkManager(val sharedPrefs: SharedPreferences) {

    companion object {
        private const val KEY_DEEP_LINK_URL = "DeepLinkManager.deepLinkUrl"
        private const val KEY_IS_ACTIVE_DEEP_LINK = "DeepLinkManager.isActiveDeepLink"
    }

    fun isActiveDeepLink(): Boolean {
        return sharedPrefs.getBoolean(KEY_IS_ACTIVE_DEEP_LINK, false) && !getDeepLink().isNullOrEmpty()
    }

    fun setActiveDeepLink(value: Boolean) {
        try {
            sharedPrefs.edit().putBoolean(KEY_IS_ACTIVE_DEEP_LINK, value).apply()
        } catch (ignore: Exception) {

        }
    }

    fun getDeepLink(): String? {
        return sharedPrefs.getString(KEY_DEEP_LINK_URL, "")
    }

    fun setDeepLink(value: String?) {
        try {
            sharedPrefs.edit().putString(KEY_DEEP_LINK_URL, value).apply()
        } catch (ignore: Exception) {

        }
    }
}
