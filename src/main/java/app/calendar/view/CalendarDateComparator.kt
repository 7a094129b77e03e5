/*
 * Orders values cast to Calendar by timeInMillis; an argument that is not a Calendar throws
 * ClassCastException.
 */
package app.calendar.view

import java.util.Calendar
import java.util.Comparator

internal class CalendarDateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues((o1 as Calendar).timeInMillis, (o2 as Calendar).timeInMillis)
}
