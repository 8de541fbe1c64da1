/*
 * Orders answers newest first by updatedAt; compareValues ranks null below any value, so answers
 * without one sort last.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer

import kotlin.comparisons.compareValues

class FetchDataManagerFetchAnswerAssignedSpecialInlinedSortedByDescendingClosure1x1x7x1 : Comparator<Answer> {
    override fun compare(a: Answer, b: Answer): Int {
        return compareValues(b.updatedAt,a.updatedAt)

    }
}
