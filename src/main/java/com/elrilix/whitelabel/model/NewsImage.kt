/*
 * Wraps a news image URL read from the JSON field image.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

data class NewsImage(@SerializedName("image") val url: String)
