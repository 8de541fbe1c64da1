/*
 * Builds an email send Intent and wraps it in an IntentMessage for a ViewModel to emit. The
 * message/rfc822 type restricts handlers to email apps, and the error title and message default to
 * a text about no email client being installed.
 */
package com.elrilix.whitelabel.extensions

import android.content.Intent
import com.elrilix.whitelabel.viewmodel.IntentMessage
import com.elrilix.whitelabel.viewmodel.ViewModel

fun ViewModel.emailIntent(subject: String, body: String): Intent {
    val emailIntent = Intent(Intent.ACTION_SEND)
    emailIntent.type = "message/rfc822"
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    emailIntent.putExtra(Intent.EXTRA_TEXT, body)
    return emailIntent
}

fun ViewModel.emailIntentMessage(subject: String, body: String): IntentMessage
        = emailIntentMessage(emailIntent(subject, body))

fun ViewModel.emailIntentMessage(intent: Intent,
                                 errorTitle: String = "Can't send email",
                                 errorMessage: String = "It appears there are no email clients installed."): IntentMessage
        = IntentMessage(intent, errorTitle, errorMessage)
