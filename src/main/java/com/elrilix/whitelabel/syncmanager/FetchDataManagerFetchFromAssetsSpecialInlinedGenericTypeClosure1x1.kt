/*
 * Captures List<Category> as a Gson TypeToken so the element type survives erasure.
 */
package com.elrilix.whitelabel.syncmanager

import com.elrilix.whitelabel.model.Category
import com.google.gson.reflect.TypeToken

class FetchDataManagerFetchFromAssetsSpecialInlinedGenericTypeClosure1x1 : TypeToken<List<Category>>()
