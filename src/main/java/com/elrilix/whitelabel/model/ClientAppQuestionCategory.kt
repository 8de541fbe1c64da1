package com.elrilix.whitelabel.model

/**
 * Join row giving a question's order within one category; all nullable.
 */
data class ClientAppQuestionCategory(
    var order: Int?,
    var clientappquestion: Long?,
    var category: Long?
)
