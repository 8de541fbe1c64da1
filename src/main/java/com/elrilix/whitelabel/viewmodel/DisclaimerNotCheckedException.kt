/*
 * Login check failure raised when the disclaimer has not been accepted.
 */
package com.elrilix.whitelabel.viewmodel

class DisclaimerNotCheckedException : LoginVerificationException(
        "Please read and accept the disclaimer before continuing.")
