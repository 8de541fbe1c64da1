/*
 * Coroutine body that saves a report field to dbMetadata on the IO dispatcher, then updates the
 * stored answers for multiple-option fields, and finally calls updateSyncField.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.FormFieldType
import com.elrilix.whitelabel.model.ReportField
import com.elrilix.whitelabel.model.ReportField2MultiAnswer
import com.elrilix.whitelabel.viewmodel.form.FieldBackedFormFieldViewModel

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FormViewModelPersistValueClosure2(
    private val formViewModel: FormViewModel,
    private val field: AtomicReference<ReportField?>,
    private val viewModel: FieldBackedFormFieldViewModel,
    private val reportField: ReportField,
    private val selectedMultiOptions: AtomicReference<List<*>?>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The blocking write is moved onto the IO dispatcher, and the steps below start only after
        // putBlocking returns.
        withContext(Dispatchers.IO) {
            formViewModel.dbMetadata.putBlocking(field.get()!!)
        }
        // This compares the type by reference, and only MULTIPLE_OPTIONS fields read
        // selectedMultiOptions, which must then be non-null.
        if (viewModel.formField.type === FormFieldType.MULTIPLE_OPTIONS) {
            formViewModel.updateMultiOptions(reportField, selectedMultiOptions.get()!! as List<ReportField2MultiAnswer>)
        }
        // This runs for every field type, after any multi-option update has finished.
        formViewModel.updateSyncField()
    }
}
