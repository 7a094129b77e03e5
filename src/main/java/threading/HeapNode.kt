/*
 * Lets MinHeap record and update each node's owning heap and array position.
 */
package threading

interface HeapNode {
    val heap: MinHeap<*>?

    val index: Int

    fun setHeap(heap: MinHeap<*>?)

    fun setIndex(index: Int)
}
