/*
 * Rx side effect that, for each emitted report, logs the captured report rather than the emitted
 * one.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Report
import rx.functions.Action1

internal class PostDataManagerPostReportsInlinedForEachLambda5(
    private val report: Report,
    private val manager: PostDataManager
): Action1<Report> {
    override fun call(updated: Report) {
        manager.log("updated report:${this.report}")
    }
}
