/*
 * Lesson verification error whose fixed message asks the user to enter the lesson's type.
 */
package com.elrilix.whitelabel.viewmodel

class TypeNotEnteredException : LessonVerificationException("Please enter this lesson's type.")
