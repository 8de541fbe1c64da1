/*
 * Handles incoming push messages. A message is dropped when the account has no token, a non-empty
 * data payload is passed to the data handler, and a notification payload's body is only logged.
 */
package com.elrilix.whitelabel.domain.notification

import android.util.Log
import com.elrilix.whitelabel.util.AccountManager
import com.google.firebase.messaging.RemoteMessage
import javax.inject.Inject

class HandleFirebaseRemoteMessageUseCase @Inject constructor(
    private val handleMessageDataUseCase: HandleMessageDataUseCase,
    private val accountManager: AccountManager
) {

    companion object {
        private const val TAG = "FirebaseMessageUseCase"
    }

    fun run(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")
        // Without an account token the message is ignored, so nothing from its payload is shown or
        // counted.
        accountManager.token ?: return

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            handleMessageDataUseCase.run(remoteMessage.data)
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }
}
