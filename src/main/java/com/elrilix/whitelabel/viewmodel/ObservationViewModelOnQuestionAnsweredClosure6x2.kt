/*
 * Handles an error by printing its stack trace and nothing else.
 */
package com.elrilix.whitelabel.viewmodel

internal object ObservationViewModelOnQuestionAnsweredClosure6x2: (Throwable) -> Unit
{
    override fun invoke(error: Throwable)
    {
        error.printStackTrace()
    }
}
