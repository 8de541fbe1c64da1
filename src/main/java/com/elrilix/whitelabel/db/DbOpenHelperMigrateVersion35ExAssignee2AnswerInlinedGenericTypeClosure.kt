/*
 * Gson TypeToken that keeps List<ExternalAssigned> at runtime for the first jsonOrNull call.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.ExternalAssigned
import com.google.gson.reflect.TypeToken

class DbOpenHelperMigrateVersion35ExAssignee2AnswerInlinedGenericTypeClosure : TypeToken<List<ExternalAssigned>>()
