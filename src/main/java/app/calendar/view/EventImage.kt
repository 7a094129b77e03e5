/*
 * Describes the image a calendar day shows: a drawable resource id, a Drawable that may be null,
 * or the default selection style.
 */
package app.calendar.view

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

sealed class EventImage {
    data class EventImageResource protected constructor(
            @DrawableRes val drawableRes: Int
    ) : EventImage()

    data class EventImageDrawable protected constructor(
            val drawable: Drawable? = null
    ) : EventImage()

    object DefaultDateSelection : EventImage()
}
