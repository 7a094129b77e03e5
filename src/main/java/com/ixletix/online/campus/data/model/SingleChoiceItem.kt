/*
 * A titled option whose isChecked flag is mutable, so selection can change in place.
 */
package com.ixletix.online.campus.data.model

data class SingleChoiceItem(
    val title: String,
    var isChecked: Boolean
)
