/*
 * Asks the server to remove this device's notification token, then marks the token as not sent and
 * signals the callback. The request runs on the io scheduler and is observed on the Android main
 * thread. Errors are logged and turned into a DELETEGCMDevice value so that the same subscriber
 * still runs.
 */
package com.elrilix.whitelabel.domain.gcm

import android.util.Log

import com.elrilix.whitelabel.domain.base.BaseUseCaseWithCallback
import com.elrilix.whitelabel.domain.base.OnUseCaseFinished
import com.elrilix.whitelabel.network.DELETEGCMDevice
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.util.NotificationDataManager

import rx.lang.kotlin.onError

class ClearDeviceGCMTokenUseCase(var notificationDataManager: NotificationDataManager, var service: NetworkService) : BaseUseCaseWithCallback() {
    override fun run(callback: OnUseCaseFinished) {
        // With no token stored there is nothing to remove, so the callback completes at once
        // without a request.
        if (notificationDataManager.notificationToken.isNullOrEmpty()) {
            callback.onFinished()
            return
        }

        val observable = service.removeDeviceToken(notificationDataManager.notificationToken!!)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())

        observable
                .onError { Log.d("CCSFirebaseService", "onError: " + it) }
                .onErrorReturn {
                    e -> DELETEGCMDevice(e.toString())
                }
                .subscribe { it ->
                    Log.d("CCSFirebaseService", "token removed " + it.toString())

                    // Because onErrorReturn feeds the same subscriber, this flag is cleared and
                    // the callback fires after failures too.
                    notificationDataManager.notificationTokenSend = false

                    callback.onFinished()
                }
    }
}
