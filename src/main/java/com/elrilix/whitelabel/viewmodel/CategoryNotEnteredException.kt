/*
 * Lesson check failure raised when no category has been entered.
 */
package com.elrilix.whitelabel.viewmodel

class CategoryNotEnteredException : LessonVerificationException("Please enter this lesson's category.")
