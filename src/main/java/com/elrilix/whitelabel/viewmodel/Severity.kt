/*
 * Three severity levels, each with a title from Config, a numeric rank from 1 to 3 and a colour.
 * Lookups by rank or by title fall back to LOW.
 */
package com.elrilix.whitelabel.viewmodel

import android.graphics.Color
import com.elrilix.whitelabel.util.Config

enum class Severity(val title: String, val value: Int, val color: Int) {

    LOW(Config.SEVERITY_LOW, 1, Color.parseColor("#669900")),
    MEDIUM(Config.SEVERITY_MEDIUM, 2, Color.parseColor("#ff8800")),
    HIGH(Config.SEVERITY_HIGH, 3, Color.parseColor("#cc0000"));

    companion object {

        fun fromValue(value: Int): Severity {
            // An unknown rank such as 0 or 5 gives LOW.
            return values().filter { it.value == value }.firstOrNull() ?: LOW
        }

        fun colorFromValue(value: String): Int {
            // Matches on the Config title, not the enum name, and any unmatched text gives LOW's
            // colour.
            return values().filter { it.title == value }.firstOrNull()?.color ?: LOW.color
        }
    }

    /**
     * The title, not the constant name, is what shows when a level is printed.
     */
    override fun toString(): String {
        return title
    }
}
