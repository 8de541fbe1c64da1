/*
 * Groups a severity's integer value, display title and color int into one value object.
 */
package com.elrilix.whitelabel.controller.observation

data class SeverityModel(val value: Int, val title: String, val color: Int) {
    /**
     * String conversion yields only the title, dropping the value and color.
     */
    override fun toString(): String {
        return title
    }
}
