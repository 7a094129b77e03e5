/*
 * Open base class that holds a display name, which subclasses such as score items supply.
 */
package com.ixletix.online.campus.data.model

open class ContentAssignScoreBaseItem(
    val name: String,
)
