/*
 * Gson TypeToken for parsing an ObservationNote's metadata into Map<String, MetaInfo>.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

internal class ObservationNoteMetadataToken : TypeToken<Map<String, MetaInfo>>()
