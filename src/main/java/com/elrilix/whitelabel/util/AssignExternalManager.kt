/*
 * Builds the link for an assigned item. For an Answer it is baseURL, then "/assigned/answer/",
 * then the clientObjectKey; any other model type throws RuntimeException.
 */
package com.elrilix.whitelabel.util

import com.elrilix.whitelabel.model.Answer

class AssignExternalManager(val baseURL: String) {

    fun <T> assignURL(model: T): String {
        val url = StringBuilder(baseURL)
                .append("/assigned/")

        if (model is Answer) {

            url.append("answer/")
            url.append(model.clientObjectKey)
        } else {
            throw RuntimeException("Invalid model for sharing: " + model)
        }



        return url.toString()
    }

}
