// Stands in for the image loader's Logger (Coil's coil.util.Logger).
package engine

interface Logger {
    fun level(): Int

    fun log(tag: String, priority: Int, message: String?, throwable: Throwable?)
}
