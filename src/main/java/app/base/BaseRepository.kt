package app.base

/**
 * Base of the repositories the shrinker merged into one class; the constructor argument is its
 * class id (GlossaryRepository names the same base directly).
 */
typealias BaseRepository = k.c_2
