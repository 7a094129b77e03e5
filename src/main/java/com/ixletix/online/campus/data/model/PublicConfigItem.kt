/*
 * Couples an error flag with the ConfigData payload it travels with.
 */
package com.ixletix.online.campus.data.model

data class PublicConfigItem(
    val error: Boolean,
    val data: ConfigData
)
