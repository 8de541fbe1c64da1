/*
 * Pairs an optional address with an optional image.
 */
package com.elrilix.whitelabel.model

data class MapSnapshot(
    var address: String?,
    var image: Image?
) {

    /**
     * Gives an empty string when the address is null or empty.
     */
    override fun toString(): String {
        return if (address.isNullOrEmpty()) "" else address!!
    }

    fun toLoggedString(): String {
        return "address: $address image: $image"
    }

    fun hasValidAddress(): Boolean {
        return address.isNullOrEmpty().not()
    }

    fun hasValidImage(): Boolean {
        return image != null
    }

    /**
     * It is valid only when both a non-empty address and an image exist.
     */
    fun isValid(): Boolean {
        return hasValidAddress() && hasValidImage()
    }

}
