/*
 * Builds a multipart form field from a nullable number and returns no part when the value is null.
 */
package com.elrilix.whitelabel.network

import okhttp3.MultipartBody

internal object NetworkServiceUploadFileAttachmentDoublePartGeneratorClosure : Function2<String, Double?, MultipartBody.Part?> {
    override fun invoke(name : String, value : Double?): MultipartBody.Part? {
        // For example, 2.5 is sent as the text 2.5.
        return if (value == null) null else MultipartBody.Part.createFormData(name, value.toString())
    }

}
