/*
 * Backs a support screen where two commands each record an analytics tap and then, inside
 * observableFromBlock, push an IntentMessage onto the inherited intents stream: one dials the
 * support number, the other composes an email. Dagger fills the injected fields in init, so
 * config-dependent setup happens only after injection. onLogout stops sync, cancels the system
 * notification, starts clearing the device token and refreshes the sync manager. The account
 * itself is logged out only from the token use case's completion callback.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.elrilix.whitelabel.analytics.Analytics
import com.elrilix.whitelabel.dagger.DaggerService
import com.elrilix.whitelabel.domain.base.OnUseCaseFinished
import com.elrilix.whitelabel.domain.gcm.ClearDeviceGCMTokenUseCase
import com.elrilix.whitelabel.extensions.emailIntent
import com.elrilix.whitelabel.extensions.emailIntentMessage
import com.elrilix.whitelabel.extensions.observableFromBlock
import com.elrilix.whitelabel.network.NetworkService
import com.elrilix.whitelabel.syncmanager.SyncManager
import com.elrilix.whitelabel.util.AccountManager
import com.elrilix.whitelabel.util.Config
import com.elrilix.whitelabel.util.JvmBundle
import com.elrilix.whitelabel.util.LogOutReason
import com.elrilix.whitelabel.util.NotificationHandler
import com.elrilix.whitelabel.util.ViewCommand
import com.pushtorefresh.storio.sqlite.StorIOSQLite
import javax.inject.Inject

class SupportViewModel(bundle: JvmBundle) : ViewModel(bundle) {
    @Inject lateinit var service: NetworkService
    @Inject lateinit var db: StorIOSQLite
    @Inject lateinit var syncManager: SyncManager
    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var config: Config
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var notificationHandler: NotificationHandler
    /**
     * Overwritten in init by config.supportDisplay, so this value shows only if nothing reads
     * title before construction ends.
     */
    override var title: String = "Support"

    private val phoneNumber = "8005550100"
    private val emailAddress = "help@company.example"

    val callCommand: ViewCommand<Unit> = ViewCommand {
        analytics.eventTapCall()
        observableFromBlock {
            intents.onNext(
                IntentMessage(
                    intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)),
                    titleForError = "Call For Company Support",
                    messageForError = phoneNumber
                )
            )
        }
    }

    val sendEmailCommand: ViewCommand<Unit> = ViewCommand {
        analytics.eventTapSendEmail()
        observableFromBlock {
            val intent = emailIntent("Support Request", "")
            // EXTRA_EMAIL takes a String array of recipients, hence arrayOf rather than a single
            // string.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailAddress))
            intents.onNext(emailIntentMessage(intent))
        }
    }

    init {
        DaggerService.appComponent.inject(this)
        // Must follow the inject call: config is lateinit and reading it earlier would throw
        // UninitializedPropertyAccessException.
        title = config.supportDisplay

    }

    /**
     * Sync is stopped first, and refreshSyncManager is called right after the token use case
     * starts, without waiting for its callback.
     */
    fun onLogout() {
        //stop sync
        syncManager.syncHelper.stop()
        notificationHandler.cancelSystemNotification()
        //deregister device -- this ends in logging out
        clearNotificationToken()
        //refresh sync manager
        refreshSyncManager()
    }

    private fun refreshSyncManager() {
        syncManager.onLogout()
    }

    private fun clearNotificationToken() {
        Log.d("CCSFirebaseService", "clearNotificationToken")

        accountManager.notificationManager.openIssuesCount = 0
        val notificationManager = accountManager.notificationManager
        val useCase = ClearDeviceGCMTokenUseCase(notificationManager, service)
        useCase.run(object : OnUseCaseFinished {
            override fun onFinished() {
                // Logout with reason MANUAL happens only when the use case calls onFinished; if it
                // never does, the account stays logged in.
                accountManager.logOut(LogOutReason.MANUAL)
            }

        })
    }

    companion object {
        /**
         * Builds the view model with a new, empty JvmBundle.
         */
        fun create(): SupportViewModel {
            val bundle = JvmBundle()
            return SupportViewModel(bundle)
        }
    }
}
