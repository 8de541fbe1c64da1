/*
 * Holds the detail message Gson reads from the "detail" JSON key.
 */
package com.elrilix.whitelabel.network

import com.google.gson.annotations.SerializedName

data class DELETEGCMDevice(@field:SerializedName("detail") val detail: String)
