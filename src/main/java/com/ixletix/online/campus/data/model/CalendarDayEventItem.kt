/*
 * Describes one calendar event parsed by Gson, with its course nested as a Course object.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class CalendarDayEventItem(
    val id: Long,
    val name: String,
    val description: String,
    @SerializedName("modulename") val moduleName: String,
    val instance: Long,
    @SerializedName("eventtype") val eventType: String,
    @SerializedName("timestart") val timeStart: Long,
    @SerializedName("timeduration") val timeDuration: Long,
    val visible: Int,
    val course: Course,
    @SerializedName("normalisedeventtype") val normalisedEventType: String
) {

    // Events are identified by their id alone
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other gives a null class here, so comparing with null returns false.
        if (javaClass != other?.javaClass) return false
        other as CalendarDayEventItem
        return id == other.id
    }

    /**
     * Hashing only id keeps hashCode consistent with equals, so a HashSet keeps just the first of
     * two items with id 7 but different names.
     */
    override fun hashCode(): Int = id.hashCode()
}
