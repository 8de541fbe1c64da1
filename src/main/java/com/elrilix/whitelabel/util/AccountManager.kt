/*
 * Keeps the signed-in session in SharedPreferences: the user as JSON, and an auth token stored
 * only as AES-CBC ciphertext with an integrity MAC. The key pair for that token is created once
 * and kept in the same preferences. The constructor must load or create this key before the token
 * accessors run, and it passes the key to the notification manager. logOut wipes the preferences
 * and the database tables but keeps the key and the messaging token, then emits the reason on
 * logoutListener.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences
import com.elrilix.whitelabel.db.DbOpenHelper
import com.elrilix.whitelabel.extensions.json
import com.elrilix.whitelabel.extensions.putJson
import com.elrilix.whitelabel.model.User
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import rx.lang.kotlin.PublishSubject

class AccountManager(
        val sharedPrefs: SharedPreferences,
        val dbOpenHelper: DbOpenHelper,
        val db: StorIOSQLite
) {

    companion object {
        private var KEY_KEYS = "AccountManager.keys"
        private var KEY_TOKEN = "AccountManager.token"

        val KEY_USER = "AccountManager.user"
    }

    val notificationManager = NotificationDataManager(sharedPrefs)
    val userFlagManager = UserFlagManager(sharedPrefs)
    val deepLinkManager = DeepLinkManager(sharedPrefs)
    private val keys: AesCbcWithIntegrity.SecretKeys
    /**
     * This is false when the stored token cannot be decrypted, because the getter then returns
     * null; logOut then does nothing.
     */
    val hasUser: Boolean
        get() = user != null && token != null

    init {
        var key = sharedPrefs.getString(KEY_KEYS, null)

        if (key != null) {
            val keyData = key.split(":".toRegex()).toTypedArray()
            // A stored key must split into exactly two colon-separated parts. Otherwise a fresh
            // key replaces it, and a token encrypted under the old key will then fail to decrypt
            // and read as null.
            if (keyData.size != 2) {
                key = AesCbcWithIntegrity.keyString(AesCbcWithIntegrity.generateKey())

                sharedPrefs.edit().putString(KEY_KEYS, key).apply()
            }

        } else {
            key = AesCbcWithIntegrity.keyString(AesCbcWithIntegrity.generateKey())

            sharedPrefs.edit().putString(KEY_KEYS, key).apply()
        }

        keys = AesCbcWithIntegrity.keys(key)

        notificationManager.keys = keys
    }

    var user: User?
        get() = sharedPrefs.json<User>(KEY_USER, User::class.java)
        set(value) = sharedPrefs.edit().putJson(KEY_USER, value).apply()

    var token: String?
        get() {
            val encrypted = sharedPrefs.getString(KEY_TOKEN, null)

            return if (encrypted == null) {
                null
            } else {
                // A decryption or MAC failure is reported as no token instead of being thrown.
                try {
                    AesCbcWithIntegrity.decryptString(AesCbcWithIntegrity.CipherTextIvMac(encrypted), keys)
                } catch (e: Exception) {
                    null
                }

            }

        }
        set(value) {
            // Any encryption failure is swallowed and leaves the previously stored value in place;
            // null removes the entry instead.
            try {
                if (value != null) {
                    val encryptedToken = AesCbcWithIntegrity.encrypt(value, keys).toString()

                    sharedPrefs.edit().putString(KEY_TOKEN, encryptedToken).apply()
                } else {
                    sharedPrefs.edit().remove(KEY_TOKEN).apply()
                }
            } catch (e: Exception) {
                //no biggie
            }
        }

    val logoutListener = PublishSubject<LogOutReason>()

    fun logOut(reason: LogOutReason) {
        if (hasUser) {
            user = null
            token = null
            // These values are read before clear() so they can be written back, and they are the
            // only entries that survive logout.
            val keys = sharedPrefs.getString(KEY_KEYS, "")

            val firebaseToken = sharedPrefs.getString("AccountManager.firebaseMessagingToken", "")

            sharedPrefs.edit().clear().apply()

            sharedPrefs.edit().putString(KEY_KEYS, keys).apply()

            sharedPrefs.edit().putString("AccountManager.firebaseMessagingToken", firebaseToken).apply()

            dbOpenHelper.resetAllTables(db)

            // This is emitted last, so subscribers see preferences and tables that are already
            // emptied.
            logoutListener.onNext(reason)
        }
    }

}
