/*
 * Keeps notification data in the given SharedPreferences: the messaging token, a flag for whether
 * it was sent, and an open issues count. Only the token is encrypted, using AesCbcWithIntegrity
 * and the keys field, so keys must be assigned before the token is read or written.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class NotificationDataManager(val sharedPrefs: SharedPreferences) {

    /**
     * If this is still unassigned, the token accessors catch the exception: reads give null and
     * non-null writes store nothing.
     */
    lateinit var keys: AesCbcWithIntegrity.SecretKeys

    var notificationToken: String?
        get() {
            val encryptedData = sharedPrefs.getString(KEY_FIREBASE_MESSAGING_TOKEN, null)
            encryptedData?.let {
                try {
                    // The stored text is what the setter wrote with toString(). If it cannot be
                    // parsed back or decrypted, null is returned.
                    return AesCbcWithIntegrity.decryptString(AesCbcWithIntegrity.CipherTextIvMac(it), keys)
                } catch (e: Exception) {
                    return null
                }
            }
            return null
        }
        set(value) {
            try {
                // Assigning null removes the entry instead of encrypting anything, so it works
                // even without keys.
                if (value != null)
                    sharedPrefs.edit().putString(KEY_FIREBASE_MESSAGING_TOKEN, AesCbcWithIntegrity.encrypt(value, keys).toString()).apply()
                else
                    sharedPrefs.edit().remove(KEY_FIREBASE_MESSAGING_TOKEN).apply()
            } catch (e: Exception) {

            }
        }

    var notificationTokenSend: Boolean
        get() = sharedPrefs.getBoolean(KEY_IS_FIREBASE_MESSAGING_TOKEN_SEND, false)
        set(value) {
            try {
                sharedPrefs.edit().putBoolean(KEY_IS_FIREBASE_MESSAGING_TOKEN_SEND, value).apply()
            } catch (e: Exception) {

            }
        }

    var openIssuesCount: Int
        get() = sharedPrefs.getInt(KEY_OPEN_ISSUES_COUNT, 0)
        set(value) {
            try {
                sharedPrefs.edit().putInt(KEY_OPEN_ISSUES_COUNT, value).apply()
            } catch (e: Exception) {

            }
        }


    companion object {
        const val KEY_FIREBASE_MESSAGING_TOKEN = "AccountManager.firebaseMessagingToken"
        private const val KEY_OPEN_ISSUES_COUNT = "AccountManager.openIssuesCount"
        private const val KEY_IS_FIREBASE_MESSAGING_TOKEN_SEND = "AccountManager.firebaseMessagingTokenSend"

    }
}
