/*
 * Log record carrying an error's optional message and its stack trace.
 */
package com.elrilix.whitelabel.syncmanager.postingtracker

import com.elrilix.whitelabel.util.FirebaseLogger

class FirebaseErrorLog(
    val message: String?,
    val stacktrace: String
) : FirebaseLogger.LogRecord()
