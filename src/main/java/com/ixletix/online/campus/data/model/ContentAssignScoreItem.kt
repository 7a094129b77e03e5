/*
 * Score row with a title, score text and checked flag; the title also becomes the base name.
 */
package com.ixletix.online.campus.data.model

class ContentAssignScoreItem(val title: String, val score: String, val isChecked: Boolean) :
    ContentAssignScoreBaseItem(title)
