/*
 * Same List<InternalAssigned> TypeToken, used for the second jsonOrNull call.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.InternalAssigned
import com.google.gson.reflect.TypeToken

class DbOpenHelperMigrateVersion32InAssignee2AnswerInlinedGenericTypeClosure2 : TypeToken<List<InternalAssigned>>()
