/*
 * A calendar day with a mutable label. Equality ignores the label, and construction passes the
 * calendar to y.c_2.C.
 */
package ui.calendar

import java.util.Calendar

data class EventDay(val calendar: Calendar) {
    var label: u2.c_2 = u2.c_2.a_2.a

    init {
        y.c_2.C(calendar)
    }
}
