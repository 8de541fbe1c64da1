/*
 * Value holding a single party name, with data-class equality and copy.
 */
package com.elrilix.whitelabel.viewmodel

data class PartyName(val name: String)
