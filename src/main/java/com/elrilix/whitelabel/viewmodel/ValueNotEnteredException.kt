/*
 * Reset verification error with a fixed message asking the user to enter their information.
 */
package com.elrilix.whitelabel.viewmodel

class ValueNotEnteredException
    : ResetVerificationException("Please enter your information before continuing.")
