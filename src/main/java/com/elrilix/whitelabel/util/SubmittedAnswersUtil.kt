/*
 * Tracks which answers were submitted, by their local ids, as one string set in SharedPreferences.
 * Each change reads the whole set, edits a copy and writes it back with apply(), so callers need
 * no shared state beyond the preferences object.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class SubmittedAnswersUtil {
    fun addAnswerLocalIdToSet(sharedPrefs: SharedPreferences, answerLocalId: Long) {
        // The stored set is copied before editing because SharedPreferences does not allow changes
        // to the instance it returns. Adding an id already present changes nothing, but the set is
        // still rewritten.
        val idsSet = readSet(sharedPrefs).toMutableSet()
        idsSet.add(answerLocalId.toString())
        writeSet(sharedPrefs, idsSet)
    }

    fun removeAnswerLocalIdFromSet(sharedPrefs: SharedPreferences, answerLocalId: Long) {
        val idsSet = readSet(sharedPrefs).toMutableSet()
        idsSet.remove(answerLocalId.toString())
        writeSet(sharedPrefs, idsSet)
    }

    fun setHasAnswerLocalId(sharedPrefs: SharedPreferences, answerLocalId: Long): Boolean {
        return readSet(sharedPrefs).contains(answerLocalId.toString())
    }

    private fun readSet(sharedPrefs: SharedPreferences): Set<String> {
        // Ids are kept as decimal strings. A missing key yields an empty set.
        return sharedPrefs.getStringSet(KEY_SUBMITTED_ANSWERS_SET_IDS, mutableSetOf<String>())
            ?: mutableSetOf<String>()
    }

    private fun writeSet(sharedPrefs: SharedPreferences, idsSet: Set<String>) {
        sharedPrefs.edit().putStringSet(KEY_SUBMITTED_ANSWERS_SET_IDS, idsSet).apply()
    }

    companion object {
        const val KEY_SUBMITTED_ANSWERS_SET_IDS = "SubmittedAnswers.Set.ids"
    }
}
