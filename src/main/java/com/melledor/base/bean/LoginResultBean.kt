/*
 * Holds a login reply: its access token and phone, both non-null.
 */
package com.melledor.base.bean

data class LoginResultBean(
    var accessToken: String,
    var phone: String
)
