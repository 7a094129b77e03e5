package app.ui.adapter

/** The forum post list adapter under the name the author click listener uses. */
typealias ReplyAdapter = ForumPostAdapter
