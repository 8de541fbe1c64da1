/*
 * Resolves a device identifier in the background. A value saved in preferences wins; otherwise the
 * advertising ID is fetched from Play services and saved. The result goes into the companion's
 * adId, which all instances share and which getDEVICE_ID reads. Until init's coroutine finishes,
 * or when no ID could be obtained, that value is ad_id_unknown.
 */
package com.elrilix.whitelabel.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdvertisingId(private val sharedPrefs: SharedPreferences, private val context: Context) {

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    companion object {
        private const val TAG = "AdvertisingId"
        private const val AD_ID_UNKNOWN = "ad_id_unknown"
        private const val AD_ID_PREFS = "ad_id_prefs"

        private var adId = AD_ID_UNKNOWN
        private var DEVICE_ID = AD_ID_UNKNOWN
            private set

        fun getDEVICE_ID(): String {
            return adId
        }
    }

    fun init() {
        scope.launch {

            var id = initDeviceId()

            if (id == null) {
                id = AD_ID_UNKNOWN
            }

            Log.d(TAG, "DEVICE_ID = $id")
            adId = id

        }
    }

    private suspend fun initDeviceId(): String? {
        val id = getAdID(sharedPrefs)
        return if (id != null) {
            id
        } else {
            setUpNewId()
        }
    }

    private suspend fun setUpNewId(): String? {
        val id = createAdId()
        // Saving null removes the key, so a failed lookup is retried on the next init.
        setAdID(sharedPrefs, id)
        return id
    }

    private fun getAdID(prefs: SharedPreferences) = prefs.getString(AdvertisingId.AD_ID_PREFS, null)

    private fun setAdID(prefs: SharedPreferences, value: String?) {
        prefs.edit().putString(AdvertisingId.AD_ID_PREFS, value).apply()
    }

    private suspend fun createAdId() = withContext(Dispatchers.IO) {
        var id: String? = null
        try {
            // This is a blocking call, which is why it runs on the IO dispatcher. Any exception is
            // printed and leaves the result null.
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
            if (info != null) {
                id = info.id
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return@withContext id
    }

}
