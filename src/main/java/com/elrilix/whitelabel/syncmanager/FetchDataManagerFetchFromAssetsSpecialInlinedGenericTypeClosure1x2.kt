/*
 * Captures List<Question> as a Gson TypeToken so the element type survives erasure.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Question
import com.google.gson.reflect.TypeToken

class FetchDataManagerFetchFromAssetsSpecialInlinedGenericTypeClosure1x2 : TypeToken<List<Question>>()
