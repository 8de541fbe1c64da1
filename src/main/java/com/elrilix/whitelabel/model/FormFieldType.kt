/*
 * Form field kinds; each constant's SerializedName is the JSON string Gson reads and writes for
 * it.
 */
package com.elrilix.whitelabel.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads a string that matches no constant as null, which FormField.type's nullable type
 * allows.
 */
enum class FormFieldType {
    @SerializedName("header") HEADER,
    @SerializedName("text") TEXT,
    @SerializedName("date") DATE,
    @SerializedName("time") TIME,
    @SerializedName("photos") PHOTOS,
    @SerializedName("sketches") SKETCHES,
    @SerializedName("signatures") SIGNATURES,
    @SerializedName("address") ADDRESS,
    @SerializedName("options") OPTIONS,
    @SerializedName("paragraph") PARAGRAPH,
    /**
     * The JSON value is "group", not a lowercase form of the constant name.
     */
    @SerializedName("group") QUESTION_GROUP,
    @SerializedName("report_title") REPORT_TITLE,
    @SerializedName("number") NUMBER,
    @SerializedName("currency") CURRENCY,
    /**
     * Multiple-choice fields arrive as "options_multi", unlike the single-choice "options".
     */
    @SerializedName("options_multi") MULTIPLE_OPTIONS,
    @SerializedName("radio") RADIO_BUTTON,
    @SerializedName("image_reference") IMAGE_REFERENCE,
    /**
     * Options of this kind carry nestedFields that become nested questions.
     */
    @SerializedName("nested_option") NESTED_OPTIONS,
    @SerializedName("divider") DIVIDER,
    @SerializedName("files") FILE_ATTACHMENTS
}
