/*
 * Filter predicate that passes only ExAssignee2Answer records whose answerId and userId are both
 * non-null.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.ExAssignee2Answer

internal val PostDataManagerPostExAssignee2AnswerFilter = ({ ExAssignee2Answer: ExAssignee2Answer ->
    ExAssignee2Answer.answerId != null && ExAssignee2Answer.userId != null
})
