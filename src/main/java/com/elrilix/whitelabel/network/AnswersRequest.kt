/*
 * Wraps a list of Answer objects into one request body object.
 */
package com.elrilix.whitelabel.network

import com.elrilix.whitelabel.model.Answer

data class AnswersRequest(val answers: List<Answer>)
