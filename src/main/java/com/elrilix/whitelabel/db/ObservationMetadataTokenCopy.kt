/*
 * A second TypeToken of the same map type, used for the non-null metadata parse.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

internal class ObservationMetadataTokenCopy : TypeToken<Map<String, MetaInfo>>()
