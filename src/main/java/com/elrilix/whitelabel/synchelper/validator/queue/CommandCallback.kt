/*
 * Signals that a queued command has finished, so the next one can start.
 */
package com.elrilix.whitelabel.synchelper.validator.queue

interface CommandCallback {
    fun onFinish()
}
