package com.elrilix.whitelabel.viewmodel

/**
 * Takes no arguments; the message is always the same.
 */
class PriorityNotEnteredException : LessonVerificationException("Please enter this lesson's priority.")
