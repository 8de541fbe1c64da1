/*
 * Login verification error whose fixed message asks for an email address before continuing.
 */
package com.elrilix.whitelabel.viewmodel

class UsernameNotEnteredException
    : LoginVerificationException("Please enter your email address before continuing.")
