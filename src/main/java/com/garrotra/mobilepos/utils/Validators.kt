/*
 * True for null or ""; a string of spaces counts as non-empty.
 */
package com.garrotra.mobilepos.utils

object Validators {
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
