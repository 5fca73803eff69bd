/*
 * A business and its card readers, with every field optional.
 */
package com.garrotra.mobilepos.model

class Business(
    val id: String? = null,
    val name: String? = null,
    val card_readers: List<CardReader>? = null,
)

class CardReader(val id: String? = null, val label: String? = null)
