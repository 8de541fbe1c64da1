/*
 * Unchecked exception that keeps its text in errorMessage; message stays null.
 */
package com.elrilix.whitelabel.viewmodel

open class LessonVerificationException(val errorMessage: String) : RuntimeException()
