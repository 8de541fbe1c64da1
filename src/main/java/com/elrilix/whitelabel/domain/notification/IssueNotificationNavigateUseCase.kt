/*
 * Opens the issue named by a notification bundle's answer_id, but only after both the bundle and
 * the id check out.
 */
package com.elrilix.whitelabel.domain.notification

import android.os.Bundle
import android.util.Log
import com.elrilix.whitelabel.domain.notification.navigate.NavigateToIssueUseCase

class IssueNotificationNavigateUseCase(
    private val navigateToIssueUseCase: NavigateToIssueUseCase,
) {
    companion object {
        private const val TAG = "IssueResolvedNavUseCase"
    }

    suspend fun run(type: String, bundle: Bundle?) {
        bundle ?: let {
            Log.d(TAG, "bundle is null")
            return
        }

        // answer_id arrives as a string. "42" becomes 42, while a missing or non-numeric value
        // stops here without navigating.
        val answerId = bundle.getString("answer_id")?.toLongOrNull() ?: let {
            Log.d(TAG, "bundle has invalid data")
            return
        }

        navigateToIssueUseCase.navigateToIssue(answerId, type)

        Log.d(TAG, "answerId: $answerId")
    }

}
