/*
 * Routes a tapped notification by its type string. The four issue types go, with their bundle, to
 * the issue handler, and "open-issue-count" goes to the count handler, which opens the main menu.
 */
package com.elrilix.whitelabel.domain.notification

import android.os.Bundle
import android.util.Log

import com.elrilix.whitelabel.domain.notification.count.CountNavigateUseCase

class NotificationNavigateUseCase(private val countNavigateUseCase: CountNavigateUseCase,
                                  private val issueNotificationNavigateUseCase: IssueNotificationNavigateUseCase) {

    suspend fun run(type: String, bundle: Bundle?) {
        Log.d(TAG, "Notification type: $type")
        // Matching is exact and case-sensitive. Any other type is only logged, so nothing
        // navigates.
        when(type) {
            "issue-assigned", "issue-resolved", "issue-pending-approval", "issue-not-available-now" -> issueNotificationNavigateUseCase.run(type, bundle)
            "open-issue-count" -> countNavigateUseCase.run()
            else -> Log.d(TAG, "Unknown type of Notification")
        }
    }

    companion object {
        private const val TAG = "NotifyNavigationUseCase"
    }
}
