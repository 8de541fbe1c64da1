/*
 * Gson TypeToken for Map<String, MetaInfo>, used by the report reader to parse METADATA into the
 * model.
 */
package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

class ReportMetadataType2 : TypeToken<Map<String, MetaInfo>>() {
}
