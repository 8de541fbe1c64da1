/*
 * Signals a login rejected because the account is an admin account.
 */
package com.elrilix.whitelabel.viewmodel

class AdminUserException : LoginVerificationException("This app cannot be used with admin accounts.")
