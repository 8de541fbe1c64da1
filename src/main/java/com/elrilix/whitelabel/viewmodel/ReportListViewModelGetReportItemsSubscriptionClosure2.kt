/*
 * Handles a Throwable only by printing its stack trace.
 */
package com.elrilix.whitelabel.viewmodel

internal object ReportListViewModelGetReportItemsSubscriptionClosure2: (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        it.printStackTrace()
    }
}
