/*
 * Receives Firebase Cloud Messaging callbacks. Incoming messages go straight to an injected use
 * case. A refreshed token is stored on the account's notification manager and sent to the server
 * through the network service. Injection happens in init, so every lateinit field is set before
 * any callback runs.
 */
package com.elrilix.whitelabel.service

import android.util.Log
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.domain.gcm.SendDeviceGCMTokenUseCase
import com.elrilix.whitelabel.domain.notification.HandleFirebaseRemoteMessageUseCase
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.util.AccountManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject

class CCSFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        const val TAG = "CCSFirebaseService"
    }

    init {
        DaggerService.appComponent.inject(this)
    }

    @Inject
    lateinit var accountManager: AccountManager

    @Inject
    lateinit var db: StorIOSQLite

    @Inject
    lateinit var handleFirebaseRemoteMessageUseCase: HandleFirebaseRemoteMessageUseCase

    @Inject
    lateinit var service: NetworkService


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        handleFirebaseRemoteMessageUseCase.run(remoteMessage)
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token")

        // An unchanged token skips both the store and the upload, so repeated refresh callbacks
        // send no duplicate requests. The token is stored before the use case is created with the
        // same manager.
        if (accountManager.notificationManager.notificationToken != token) {
            accountManager.notificationManager.notificationToken = token
            val notificationManager = accountManager.notificationManager
            SendDeviceGCMTokenUseCase(notificationManager, service).run()
        }
    }
}
