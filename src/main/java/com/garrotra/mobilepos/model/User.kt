package com.garrotra.mobilepos.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A staff user of the business. The permissions travel as JSON in string_permission when stored.
 */
@Entity
class User(
    @PrimaryKey var id: String = "",
    var username: String? = null,
    var status: String? = null,
    var preffix: String? = null,
    var i_loggin: Boolean = false,
    var string_permission: String? = null,
    @field:Ignore var permissions: EposUserPermission? = null,
)
