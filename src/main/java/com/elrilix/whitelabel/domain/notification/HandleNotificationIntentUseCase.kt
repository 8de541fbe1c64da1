/*
 * Turns a tapped notification's intent into navigation by passing its "type" extra and all of its
 * extras to the navigate use case; intents without a type are only logged.
 */
package com.elrilix.whitelabel.domain.notification

import android.content.Intent
import android.util.Log

class HandleNotificationIntentUseCase(
    private val notificationNavigateUseCase: NotificationNavigateUseCase
) {

    companion object {
        private const val TAG = "HandleNotIntentUseCase"
    }

    suspend fun run(intent: Intent) {
        intent.getStringExtra("type")?.let { type ->
            val extras = intent.extras

            notificationNavigateUseCase.run(type, extras)
        } ?: let {
            Log.d(TAG, "notification intent doesn't have needed extras")
        }
    }


}
