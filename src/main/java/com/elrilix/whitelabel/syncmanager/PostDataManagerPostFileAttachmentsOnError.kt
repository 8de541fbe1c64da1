/*
 * Error handler that prints the throwable's stack trace and does nothing else with it.
 */
package com.elrilix.whitelabel.syncmanager

internal val PostDataManagerPostFileAttachmentsOnError = ({ t: Throwable ->
    t.printStackTrace()
})
