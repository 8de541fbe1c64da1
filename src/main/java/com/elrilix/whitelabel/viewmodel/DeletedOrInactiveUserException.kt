/*
 * Login check failure raised when the account is inactive or deleted.
 */
package com.elrilix.whitelabel.viewmodel

class DeletedOrInactiveUserException : LoginVerificationException("This account is inactive or deleted.")
