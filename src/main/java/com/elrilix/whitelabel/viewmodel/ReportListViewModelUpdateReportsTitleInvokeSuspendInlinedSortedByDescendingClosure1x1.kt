package com.elrilix.whitelabel.viewmodel

// Orders reports newest first by creation time
class ReportListViewModelUpdateReportsTitleInvokeSuspendInlinedSortedByDescendingClosure1x1: Comparator<ReportFormPair> {

    override fun compare(first: ReportFormPair, second: ReportFormPair): Int {
        // Passing second before first puts larger times first; equal times compare as 0.
        return compareValues(second.report.createdAt.time, first.report.createdAt.time)
    }
}
