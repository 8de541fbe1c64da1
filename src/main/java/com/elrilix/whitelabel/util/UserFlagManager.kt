/*
 * Holds one user flag that controls question copying, stored in SharedPreferences and defaulting
 * to false.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class UserFlagManager(val sharedPrefs: SharedPreferences) {
    var allowQuestionCopy: Boolean get() = sharedPrefs.getBoolean(KEY_ALLOW_QUESTION_COPY, false)
    set(value) {
        try {
            sharedPrefs.edit().putBoolean(KEY_ALLOW_QUESTION_COPY, value).apply()
        } catch(e: Exception) {}
    }

    companion object {
        private const val KEY_ALLOW_QUESTION_COPY = "AccountManager.allowQuestionCopy"
    }
}
