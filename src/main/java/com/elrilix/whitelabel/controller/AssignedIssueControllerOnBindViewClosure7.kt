/*
 * Filter that lets a pair through only when an answer exists and at least one internal user is
 * listed.
 */
package com.elrilix.whitelabel.controller

import com.elrilix.whitelabel.model.Answer
import com.elrilix.whitelabel.model.InternalUser
import rx.functions.Func1

internal object AssignedIssueControllerOnBindViewClosure7 : Func1<Pair<Answer?, List<InternalUser>>, Boolean> {
    override fun call(t: Pair<Answer?, List<InternalUser>>): Boolean {
        // For example, an answer with an empty user list gives false.
        return t.first != null && t.second != null && !t.second.isEmpty()
    }
}
