/*
 * Login verification failure carrying a fixed prompt for the full password.
 */
package com.elrilix.whitelabel.viewmodel

class PasswordNotEnteredException: LoginVerificationException("Please enter your full password.")
