/*
 * Holds one name/value result of finishing a lesson attempt, message optional.
 */
package com.ixletix.online.campus.data.model

data class LessonFinishAttemptDataItem(val name: String, val `value`: String, val message: String?)
