/*
 * Subclasses TypeToken so Gson keeps the generic List<FormField> type despite erasure.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.FormField
import com.google.gson.reflect.TypeToken

class ObjectMappingCompanionFORMSpecialInlinedGenericTypeClosure2x1 : TypeToken<List<FormField>>()
