// Stands in for the image loader's trimMemory(level) contract shared by its caches and pools.
package engine

interface Trimmable {
    fun trimMemory(level: Int)
}
