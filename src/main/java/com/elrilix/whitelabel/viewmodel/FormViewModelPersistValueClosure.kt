/*
 * Coroutine body that writes the report field held in the atomic reference to dbMetadata on the IO
 * dispatcher.
 */
package com.elrilix.whitelabel.viewmodel

import com.elrilix.whitelabel.model.ReportField

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class FormViewModelPersistValueClosure(
    private val formViewModel: FormViewModel,
    private val field: AtomicReference<ReportField?>,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            // The reference is read only when this runs and must hold a non-null field by then, or
            // !! throws.
            formViewModel.dbMetadata.putBlocking(field.get()!!)
        }
    }
}
