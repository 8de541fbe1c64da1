/*
 * Lesson check failure raised when no description has been entered.
 */
package com.elrilix.whitelabel.viewmodel

class DescriptionNotEnteredException : LessonVerificationException("Please enter this lesson's description.")
