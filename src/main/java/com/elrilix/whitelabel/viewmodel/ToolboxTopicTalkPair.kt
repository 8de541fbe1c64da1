/*
 * Value pairing a toolbox topic with a talk, compared by both fields.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ToolboxTalk
import com.elrilix.whitelabel.model.ToolboxTopic

data class ToolboxTopicTalkPair(val topic: ToolboxTopic, val talk: ToolboxTalk)
