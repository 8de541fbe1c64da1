/*
 * Unchecked exception that keeps its text in errorMessage, so the inherited message stays null.
 */
package com.elrilix.whitelabel.viewmodel

open class ResetVerificationException(val errorMessage: String): RuntimeException()
