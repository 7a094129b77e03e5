// Stands in for kotlinx.coroutines.internal.Symbol (the Int is R8's merged-class id).
package markers

class ThreadMarker(val symbol: String, val classId: Int) {
    override fun toString(): String = "<$symbol>"
}
