/*
 * Predicate that passes an image-list and optional-answer pair only when the image list is
 * non-empty.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.Image

import rx.functions.Func1

internal object AssignedIssueViewModelLoadDataClosure10 : Func1<Pair<List<Image>, Answer?>, Boolean> {
    override fun call(p1: Pair<List<Image>, Answer?>): Boolean {
        // The answer half, null or not, plays no part in the result.
        return p1.first.isNotEmpty()
    }
}
