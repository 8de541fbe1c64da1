/*
 * Pairs an Intent with a title string and a message string as one value.
 */
package com.elrilix.whitelabel.viewmodel

import android.content.Intent

data class IntentMessage(val intent: Intent, val titleForError: String, val messageForError: String)
