/*
 * Pairs one Sketch with one Image as a single value-compared record.
 */
package com.elrilix.whitelabel.model

data class SketchImage(val sketch: Sketch, val image: Image)
