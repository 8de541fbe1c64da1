/*
 * Gson TypeToken for Map<String, MetaInfo>, used by the report reader's null check on METADATA.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

class ReportMetadataType1 : TypeToken<Map<String, MetaInfo>>() {
}
