package app.base

/**
 * Base of the loaders the shrinker merged into one class; the constructor argument is its class
 * id. Same merged base as BaseRepository.
 */
typealias BaseTaskLoader = k.c_2
