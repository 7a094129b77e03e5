/*
 * Support contact with a required phone and email, and optional privacy and terms values.
 */
package com.ixletix.online.campus.data.model

data class SupportModel(

        val phone: String,

        val email: String,

        val privacy: String?,

        val terms: String?
)
