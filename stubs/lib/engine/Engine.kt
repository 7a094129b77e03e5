// Stands in for the image loader instance that NetworkObserver holds weakly (logger, caches, array pool).
package engine

interface Engine {
    val logger: Logger?
    val caches: Caches
    val arrayPool: Trimmable
}
