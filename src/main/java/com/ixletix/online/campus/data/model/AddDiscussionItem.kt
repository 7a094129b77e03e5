/*
 * Mutable holder for a discussion's group list and the chosen group, both null by default.
 */
package com.ixletix.online.campus.data.model

data class AddDiscussionItem(var groups : MutableList<GroupItem>? = null, var  groupSelection : String?  = null)
