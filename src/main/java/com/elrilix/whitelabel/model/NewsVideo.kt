/*
 * Wraps a news video URL read from the JSON field video.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class NewsVideo(@SerializedName("video") val url: String)
