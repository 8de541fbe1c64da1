package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * Procedures, external local DB model.
 */
data class Procedure(
        override var _id: Long?,
        override var id: Long?,

        @SerializedName("is_active")
        override var isActive: Boolean,
        @SerializedName("deleted")
        override val isDeleted: Boolean,
        @SerializedName("date_updated")
        override var updatedAt: ISO8601Date?,

        @SerializedName("procedure")
        val pdf: PDF,

        @SerializedName("projects")
        val projectIds: List<Long>

) : ExternalDbModel, ActiveModel, DeleteableModel, UpdatedAtModel {
    /**
     * Mirrors the "procedure" JSON object, so the file URL sits two levels down, at pdf.pdf.url.
     * uiTitle is declared nullable, while name is declared non-null.
     */
    data class PDF(val pdf: PDFFile, val uiTitle: String?, val name: String)

    /**
     * Just a struct to unwrap the JSON, e.g.
     * { "procedure" : {"pdf" : {"file": "<we want this>"} } }
     */
    data class PDFFile(
        @SerializedName("file")
        val url: String
    )
}
