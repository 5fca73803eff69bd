package com.garrotra.mobilepos.model

/**
 * A numpad key: a digit, or the delete or done key.
 */
class NumpadModel(val number: Int, val isDelete: Boolean, val isActionDone: Boolean)
