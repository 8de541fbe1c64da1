/*
 * Predicate that lets through only InAssignee2Answer records with a non-null answerId.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.InAssignee2Answer

internal val PostDataManagerPostInAssignee2AnswerFilter = ({ InAssignee2Answer: InAssignee2Answer ->
    InAssignee2Answer.answerId != null
})
