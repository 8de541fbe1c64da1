/*
 * Keeps the generic Map<String, MetaInfo> type at runtime for Gson parsing.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

class ImageMetadataTypeToken2 : TypeToken<Map<String, MetaInfo>>()
