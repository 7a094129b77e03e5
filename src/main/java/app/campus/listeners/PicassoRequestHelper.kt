package app.campus.listeners

import com.squareup.picasso.RequestCreator

/**
 * The options every avatar request gets: the picture fills its view, cropped to the centre.
 * The four names are the ones the callers use.
 */
object PicassoRequestHelper {
    fun applyOptions(request: RequestCreator): RequestCreator = request.fit().centerCrop()
    fun configure(request: RequestCreator): RequestCreator = applyOptions(request)
    fun prepare(request: RequestCreator): RequestCreator = applyOptions(request)
    fun applyDefaults(request: RequestCreator): RequestCreator = applyOptions(request)
}
