package com.elrilix.whitelabel.db

import com.elrilix.whitelabel.model.MetaInfo
import com.google.gson.reflect.TypeToken

/**
 * Helper class to get the TypeToken of the ToolboxTalk metadata map.
 *
 */
class ToolboxTalkMetaInfoTypeTokenFirst : TypeToken<Map<String, MetaInfo>>()
