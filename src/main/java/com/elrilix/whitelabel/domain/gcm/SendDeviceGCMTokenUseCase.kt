/*
 * Registers the device's notification token with the server when a token exists and is not yet
 * marked as sent. The POST carries the token, the numeric app id and the advertising device id. It
 * runs on the io scheduler and is observed on the main thread. The sent flag is set only when the
 * response has a creation date, so a response without one leaves the flag false and a later run
 * sends the token again.
 */
package com.elrilix.whitelabel.domain.gcm

import android.util.Log

import com.elrilix.whitelabel.domain.base.BaseUseCase
import com.elrilix.whitelabel.extensions.log
import com.elrilix.whitelabel.model.DeviceRegistrationResponse
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.network.POSTGCMDevice
import com.elrilix.whitelabel.util.AdvertisingId
import com.elrilix.whitelabel.util.NotificationDataManager

class SendDeviceGCMTokenUseCase(var notificationDataManager: NotificationDataManager, var service: NetworkService) : BaseUseCase() {
    override fun run() {
        if (!notificationDataManager.notificationToken.isNullOrEmpty() && !notificationDataManager.notificationTokenSend) {
            sendNotificationToken()
        }
    }

    private fun sendNotificationToken() {
        log("sendRegistrationToServer ${notificationDataManager.notificationToken}");

        val clientId = service.appId.toInt()

        Log.d(TAG, "deviceId: " + AdvertisingId.getDEVICE_ID())

        // applicationId is the numeric app id with a _gcm suffix; for example, app id 42 gives
        // 42_gcm.
        val observable = service.sendDeviceToken(POSTGCMDevice(
                registrationId = notificationDataManager.notificationToken!!,
                applicationId = clientId.toString() + "_gcm",
                app = clientId,
                deviceId = AdvertisingId.getDEVICE_ID()
        ))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

        observable
                .onErrorReturn {
                    e: Throwable ->
                    e.printStackTrace()
                    Log.e(TAG, "send device token error", e)
                    log("onError: " + e)
                    // Errors become a default response so the subscriber still runs and logs;
                    // whether the flag is set then depends on that response's dateCreated.
                    DeviceRegistrationResponse()
                }
                .subscribe { response ->
                    if (response.dateCreated != null) {
                        notificationDataManager.notificationTokenSend = true
                    }

                    log("registered " + response)
                }
    }

    companion object {
        private const val TAG = "SendGCMToken"
    }
}
