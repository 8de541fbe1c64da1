/*
 * Defines the contract shared by every form field view model and the ViewType enum that tags each
 * one. ViewType maps a FormFieldType to a view type, and converts between the enum and a fixed
 * integer index in both directions. Implementations expose the underlying FormFieldData and report
 * whether they are required, fillable, empty or valid. They also hold a FormItemViewModelCallback
 * through which they report changes to their owner.
 */
package com.elrilix.whitelabel.viewmodel.form

import com.elrilix.whitelabel.model.FormFieldData
import com.elrilix.whitelabel.model.FormFieldType

open interface FormFieldViewModel {

    /**
     * Each constant carries a distinct integer index, and 13 is not used, so fromTypeIndex(13)
     * throws.
     */
    enum class ViewType(private val typeIndex: Int) {
        HEADER(1),
        TEXT(2),
        DATE(3),
        TIME(4),
        PHOTOS(5),
        SIGNATURES(6),
        ADDRESS(7),
        OPTIONS(8),
        COMPLETE_BUTTONS(9),
        QUESTION_GROUP(10),
        PARAGRAPH(11),
        REPORT_TITLE(12),
        NUMBER(14),
        CURRENCY(15),
        MULTIPLE_OPTIONS(16),
        RADIO_BUTTON(17),
        IMAGE_REFERENCE(18),
        SKETCHES(19),
        NESTED_OPTIONS(20),
        DIVIDER(21),
        FILE_ATTACHMENTS(22);

        fun getTypeIndex(): Int = typeIndex

        companion object {
            /**
             * The when has no else branch, so each new FormFieldType constant needs a branch here
             * before this compiles; no branch produces COMPLETE_BUTTONS.
             */
            fun fromFieldType(type: FormFieldType): ViewType = when(type) {
                FormFieldType.HEADER -> ViewType.HEADER
                FormFieldType.TEXT -> ViewType.TEXT
                FormFieldType.DATE -> ViewType.DATE
                FormFieldType.TIME -> ViewType.TIME
                FormFieldType.PHOTOS -> ViewType.PHOTOS
                FormFieldType.SIGNATURES -> ViewType.SIGNATURES
                FormFieldType.ADDRESS -> ViewType.ADDRESS
                FormFieldType.OPTIONS -> ViewType.OPTIONS
                FormFieldType.PARAGRAPH -> ViewType.PARAGRAPH
                FormFieldType.QUESTION_GROUP -> ViewType.QUESTION_GROUP
                FormFieldType.REPORT_TITLE -> ViewType.REPORT_TITLE
                FormFieldType.NUMBER -> ViewType.NUMBER
                FormFieldType.CURRENCY -> ViewType.CURRENCY
                FormFieldType.MULTIPLE_OPTIONS -> ViewType.MULTIPLE_OPTIONS
                FormFieldType.RADIO_BUTTON -> ViewType.RADIO_BUTTON
                FormFieldType.IMAGE_REFERENCE -> ViewType.IMAGE_REFERENCE
                FormFieldType.SKETCHES -> ViewType.SKETCHES
                FormFieldType.NESTED_OPTIONS -> ViewType.NESTED_OPTIONS
                FormFieldType.DIVIDER -> ViewType.DIVIDER
                FormFieldType.FILE_ATTACHMENTS -> ViewType.FILE_ATTACHMENTS
            }

            /**
             * Scans values() in declaration order and returns the first constant whose index
             * matches, e.g. 14 gives NUMBER; an index with no match throws RuntimeException.
             */
            fun fromTypeIndex(typeIndex: Int): ViewType {
                ViewType.values().forEach {
                    if (it.getTypeIndex() == typeIndex) return it
                }
                throw RuntimeException("Invalid type index: $typeIndex")
            }
        }
    }

    val data: FormFieldData

    val viewType: ViewType

    val required: Boolean

    fun isEmpty(): Boolean

    fun isFillable(): Boolean

    var isHeader: Boolean

    fun isValidCurrentValue(): Boolean

    val dataCallback: FormItemViewModelCallback
}
