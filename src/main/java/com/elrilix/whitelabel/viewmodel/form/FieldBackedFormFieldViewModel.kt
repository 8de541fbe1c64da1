/*
 * Keeps the editable value of one form field in an observable variable and turns its changes into
 * callbacks to the form. The constructor derives the view type and the required flag from the
 * field definition. It then subscribes to later value changes until takeUntil emits, and the field
 * type decides which of persistValue, onNestedOptionSelected and updateActiveGroupSet run.
 * displayValue, isValidCurrentValue and isEmpty all read the current value, casting it by view
 * type or field type, while isFillable marks which field types take input at all.
 */
package com.elrilix.whitelabel.viewmodel.form

import android.util.Log
import com.elrilix.whitelabel.model.FormField
import com.elrilix.whitelabel.model.FormFieldData
import com.elrilix.whitelabel.model.FormFieldOption
import com.elrilix.whitelabel.model.FormFieldType
import com.elrilix.whitelabel.model.MapSnapshot
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.util.Variable
import com.elrilix.whitelabel.viewmodel.form.FormFieldViewModel.ViewType
import rx.Observable

class FieldBackedFormFieldViewModel(
        override val data: FormFieldData,
        val formField: FormField,
        override val dataCallback: FormItemViewModelCallback,
        var reportField: ReportField?,
        takeUntil: Observable<Unit>,
        val initialValue: Any?,
        val currentValue: Variable<Any?> = Variable(initialValue),
        val title: String = formField.name,
        val options: List<FormFieldOption> = formField.options.sortedBy { it.order }

) : NonHeaderFormFieldViewModel(data) {

    // Throws a NullPointerException when the field has no type, so every field passed here must
    // carry one.
    override val viewType = ViewType.fromFieldType(formField.type!!)

    // Paragraphs, image references and report titles are never required, whatever the field
    // definition says, so isValidCurrentValue always passes for them.
    override val required: Boolean =
            if(viewType === ViewType.PARAGRAPH || viewType === ViewType.IMAGE_REFERENCE || viewType === ViewType.REPORT_TITLE) false
            else formField.isRequired

    init {
        if (formField.type != FormFieldType.TEXT &&
                formField.type != FormFieldType.REPORT_TITLE &&
                formField.type != FormFieldType.NUMBER &&
                formField.type != FormFieldType.CURRENCY &&
                formField.type != FormFieldType.MULTIPLE_OPTIONS &&
                formField.type != FormFieldType.NESTED_OPTIONS) {
            // For these types each distinct change persists the field at data.index. The filter
            // drops a change to null unless reportField is set, so clearing a value is only
            // persisted when a report field exists.
            currentValue.asObservable().distinctUntilChanged().skip(1) // skip the initial emission
                    .filter { it != null || this.reportField != null }
                    .takeUntil(takeUntil)
                    .subscribe {
                        Log.d("FormViewModel", "dataCallback.persistValue FieldBackedFormFieldViewModel")
                        dataCallback.persistValue(data.index)
                    }
        } else if(formField.type == FormFieldType.NESTED_OPTIONS) {
                // Restores the saved answer by matching reportField.chosenAnswer to an option id,
                // and with no match or no report field the value becomes null. The assignment
                // comes before subscribing, so it never reaches the subscriber below as a change.
                currentValue.value = options.firstOrNull { it.id == reportField?.chosenAnswer }
                currentValue.asObservable().distinctUntilChanged().skip(1) // skip the initial emission
                        .filter { it != null || this.reportField != null }
                        .takeUntil(takeUntil)
                        .subscribe {
                            dataCallback.persistValue(data.index)
                            dataCallback.onNestedOptionSelected(formField.id)
                            dataCallback.updateActiveGroupSet(data.groupId, data.setId)
                        }
        } else {
            // Text, report title, number, currency and multiple option fields are not persisted
            // here, and their changes only mark the field's group and set as active.
            currentValue.asObservable().distinctUntilChanged().skip(1) // skip the initial emission
                    .filter { it != null || this.reportField != null }
                    .takeUntil(takeUntil)
                    .subscribe {
                        dataCallback.updateActiveGroupSet(data.groupId, data.setId) }
        }
    }

    // Returns an empty string for null and for an empty list in list-based view types, so an empty
    // photo list gives "" while the text "12" gives "12". A MULTIPLE_OPTIONS value that is not a
    // list throws a ClassCastException.
    fun displayValue(): CharSequence {
        val value = currentValue.value
        // Empty lists for list-based view types are shown as an empty value
        return if (value != null
                && (viewType != ViewType.MULTIPLE_OPTIONS || (value as List<*>).isNotEmpty())
                && (viewType != ViewType.SIGNATURES || value !is List<*> || value.isNotEmpty())
                && (viewType != ViewType.SKETCHES || value !is List<*> || value.isNotEmpty())
                && (viewType != ViewType.PHOTOS || value !is List<*> || value.isNotEmpty())
                && (viewType != ViewType.FILE_ATTACHMENTS || value !is List<*> || value.isNotEmpty())) {
            // Values that are not text, such as lists, are rendered with toString.
            value as? CharSequence ?: value.toString()
        } else {
            ""
        }
    }

    // Uses displayValue rather than isEmpty, so a required text field holding only spaces passes
    // here although isEmpty reports it empty.
    override fun isValidCurrentValue(): Boolean {
        // An empty value is only considered invalid if the field is required.
        return !required || (displayValue().isNotEmpty())
    }

    override fun isEmpty() = when (formField.type) {
        // The cast throws a ClassCastException if one of these fields holds anything other than a
        // String or null.
        FormFieldType.TEXT,
        FormFieldType.DATE,
        FormFieldType.TIME,
        FormFieldType.CURRENCY,
        FormFieldType.NUMBER,
        FormFieldType.REPORT_TITLE,
        FormFieldType.RADIO_BUTTON -> {
            (currentValue.value as String?).isNullOrBlank()
        }
        // A null value, a value that is not a list and an empty list all count as empty.
        FormFieldType.PHOTOS -> currentValue.value?.let { it as? List<Nothing> }
                ?.apply { Log.d("FormViewModel", "PHOTOS isEmpty " + this)} .isNullOrEmpty()
                ?: true
        FormFieldType.FILE_ATTACHMENTS -> (currentValue.value as? List<Nothing?>).isNullOrEmpty()
        FormFieldType.SIGNATURES -> (currentValue.value as? List<Nothing>)?.apply{ Log.d("FormViewModel", "SIGNATURES isEmpty " + this) }.isNullOrEmpty()
        FormFieldType.SKETCHES -> (currentValue.value as? List<Nothing>)?.apply{ Log.d("FormViewModel", "SKETCHES isEmpty " + this) }.isNullOrEmpty()
        // A raw string answer is checked directly; otherwise the chosen option's name decides, and
        // a missing option counts as empty.
        FormFieldType.OPTIONS -> if(currentValue.value !== null && currentValue.value !is FormFieldOption ) {
            (currentValue.value as String)
        } else {
            (currentValue.value as? FormFieldOption)?.name
        }.isNullOrEmpty()
        FormFieldType.NESTED_OPTIONS -> if(currentValue.value !== null && currentValue.value !is FormFieldOption ) {
            (currentValue.value as String)
        } else {
            (currentValue.value as? FormFieldOption)?.name
        }.isNullOrEmpty()
        // Empty when every answer is deleted, so an empty list or a value that is not a list
        // counts as empty, while a list holding one answer that is not deleted does not.
        FormFieldType.MULTIPLE_OPTIONS -> (currentValue.value as? List<ReportField2MultiAnswer>)?.all { it.isDeleted } ?: true
        // Empty when the snapshot is null or its address is null or empty; a value that is not a
        // MapSnapshot throws.
        FormFieldType.ADDRESS -> (currentValue.value as MapSnapshot?)?.address.isNullOrEmpty()
        // Display-only types always report empty, and types not listed here, such as headers,
        // never do.
        FormFieldType.PARAGRAPH -> true
        FormFieldType.IMAGE_REFERENCE -> true
        else -> false
    }

    // Question groups, headers, dividers, paragraphs and image references take no input; every
    // other type is fillable.
    override fun isFillable() = when (formField.type) {
        FormFieldType.QUESTION_GROUP -> false
        FormFieldType.HEADER -> false
        FormFieldType.DIVIDER -> false
        FormFieldType.PARAGRAPH -> false
        FormFieldType.IMAGE_REFERENCE -> false
        else -> true
    }

    // True only for fields placed inside a group.
    fun useItalic() = if (data.isInsideGroup) true else false

    private fun getOptionBy(id: Long?): FormFieldOption? {
       return options.firstOrNull { id != null && it.id == id }
    }

}
