// Stands in for the image loader's memory cache + bitmap pool pair.
package engine

interface Caches {
    val memoryCache: Trimmable
    val bitmapPool: Trimmable
}
