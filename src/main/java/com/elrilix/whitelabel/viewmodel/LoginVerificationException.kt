/*
 * Open exception type for login checks that keeps its text in errorMessage.
 */
package com.elrilix.whitelabel.viewmodel

open class LoginVerificationException(val errorMessage: String) : RuntimeException()
