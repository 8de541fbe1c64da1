/*
 * Sends log records as JSON POST requests to a logging service, one request per call, without
 * waiting for or reporting the outcome. Callers build a LogRecord, usually a subclass with extra
 * fields, and pass it with an endpoint path; the device and app fields are filled in when the
 * record is constructed.
 */
package com.elrilix.whitelabel.util

import android.os.Build
import com.elrilix.whitelabel.BuildConfig
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import rx.schedulers.Schedulers

class FirebaseLogger {

    private val okHttp: OkHttpClient = OkHttpClient.Builder().build()
    private val gson = Gson()
    private val logScheduler = Schedulers.from(Executors.newFixedThreadPool(3))

    fun log(endpoint: String, record: LogRecord) {
        observableFromBlock<Unit> {
            val body = gson.toJson(record).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            val request = Request.Builder()
                    .url("https://app-logging.example/$endpoint")
                    .post(body)
                    .build()
            // The response is closed at once without being read; success and failure are both
            // ignored by the empty subscribe handlers below.
            okHttp.newCall(request).execute().close()
        }
                .observeOn(logScheduler)
                .subscribe({}, {})
    }

    /**
     * Fields are set at construction, so the timestamp marks when the record was created, not when
     * it is sent; it is local time with milliseconds and a numeric zone offset.
     */
    open class LogRecord {
        @SerializedName("OS Version")
        val osVersion = Build.VERSION.SDK_INT
        @SerializedName("Manufacturer")
        val manufacturer = Build.MANUFACTURER!!
        @SerializedName("Model")
        val model = Build.MODEL!!
        @SerializedName("Timestamp")
        val timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(System.currentTimeMillis())

        @SerializedName("App Version Code")
        val appVersionCode = BuildConfig.VERSION_CODE
        @SerializedName("App Version Name")
        val appVersionName = BuildConfig.VERSION_NAME
        @SerializedName("App ID")
        val appId = BuildConfig.APPLICATION_ID
    }
}
