/*
 * Keeps a persisted set of answer local ids in SharedPreferences, stored as strings under one key.
 * Each add, remove or lookup reads the whole set afresh. Add and remove then write the whole set
 * back with a blocking commit, so the change is saved once the call returns. Adding an id that is
 * already there changes nothing, and removing one that is absent still rewrites the set.
 */
package com.elrilix.whitelabel.util

import android.content.SharedPreferences

class QuestionSwipePrefsUtil {

    fun addId(sharedPreferences: SharedPreferences, answerLocalId: Long) {
        val answerIdSet = readSet(sharedPreferences)

        answerIdSet.add(answerLocalId.toString())

        writeSet(sharedPreferences, answerIdSet)
    }

    fun removeId(sharedPreferences: SharedPreferences, answerLocalId: Long) {
        val answerIdSet = readSet(sharedPreferences)

        answerIdSet.remove(answerLocalId.toString())

        writeSet(sharedPreferences, answerIdSet)
    }

    fun setHasId(sharedPreferences: SharedPreferences, answerLocalId: Long): Boolean {
        val answerIdSet = readSet(sharedPreferences)

        return answerIdSet.contains(answerLocalId.toString())
    }

    /**
     * Drops the key, so later reads see an empty set.
     */
    fun clear(sharedPreferences: SharedPreferences) {
        sharedPreferences
                .edit()
                .remove(KEY_QUESTION_SWIPED_ANSWER_IDS_SET)
                .commit()
    }

    // The set returned by SharedPreferences must not be modified, so a copy is returned
    private fun readSet(sharedPreferences: SharedPreferences): MutableSet<String> =
            sharedPreferences.getStringSet(KEY_QUESTION_SWIPED_ANSWER_IDS_SET, null)?.toMutableSet() ?:
                    mutableSetOf()

    private fun writeSet(sharedPreferences: SharedPreferences, answerIdSet: Set<String>) {
        sharedPreferences
                .edit()
                .putStringSet(KEY_QUESTION_SWIPED_ANSWER_IDS_SET, answerIdSet)
                .commit()
    }

    companion object {
        const val KEY_QUESTION_SWIPED_ANSWER_IDS_SET = "QuestionSwipedAnswersIds.Set"
    }
}
