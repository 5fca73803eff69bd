package com.garrotra.mobilepos.data.model

/**
 * A menu row; only a checkable row can become the checked one.
 */
class ExclusionModel(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val isCheckable: Boolean,
)
