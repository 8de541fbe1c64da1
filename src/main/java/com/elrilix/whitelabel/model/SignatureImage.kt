/*
 * Pairs one Signature with one Image as a single value.
 */
package com.elrilix.whitelabel.model

data class SignatureImage(
        val signature: Signature,
        val image: Image
)
