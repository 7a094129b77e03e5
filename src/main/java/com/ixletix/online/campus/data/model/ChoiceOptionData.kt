/*
 * Holds one option's id and label text, plus its checked and disabled flags.
 */
package com.ixletix.online.campus.data.model

data class ChoiceOptionData(
    val id: Long,
    val text: String,
    val checked: Boolean,
    val disabled: Boolean,
)
