/*
 * Casts both arguments to Answer, so it only works on Answer lists; answers with a null updatedAt
 * sort last.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Answer

// Orders answers by updatedAt, newest first
class FetchDataManagerFetchAnswersSpecialInlinedSortedByDescendingClosure1x1x7x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
            compareValues((b as Answer).updatedAt, (a as Answer).updatedAt)
}
